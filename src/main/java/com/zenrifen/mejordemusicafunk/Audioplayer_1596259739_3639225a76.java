package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_3639225a76 extends AudioplayerActivity
{
}
