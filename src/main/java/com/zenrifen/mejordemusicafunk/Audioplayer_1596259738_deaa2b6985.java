package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_deaa2b6985 extends AudioplayerActivity
{
}
