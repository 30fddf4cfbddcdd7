package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_ca1a5fd559 extends AudioplayerActivity
{
}
