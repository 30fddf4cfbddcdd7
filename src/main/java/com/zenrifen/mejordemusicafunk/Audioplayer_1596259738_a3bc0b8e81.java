package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_a3bc0b8e81 extends AudioplayerActivity
{
}
