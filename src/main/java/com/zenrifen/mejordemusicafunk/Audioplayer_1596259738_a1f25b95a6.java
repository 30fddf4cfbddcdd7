package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_a1f25b95a6 extends AudioplayerActivity
{
}
