package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_5c5bf836e0 extends AudioplayerActivity
{
}
