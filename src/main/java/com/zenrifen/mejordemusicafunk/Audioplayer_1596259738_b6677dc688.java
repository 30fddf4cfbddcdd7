package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_b6677dc688 extends AudioplayerActivity
{
}
