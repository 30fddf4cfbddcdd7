package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_1d1023d2b7 extends AudioplayerActivity
{
}
