package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_d61029e449 extends AudioplayerActivity
{
}
