package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_b55073dec3 extends AudioplayerActivity
{
}
