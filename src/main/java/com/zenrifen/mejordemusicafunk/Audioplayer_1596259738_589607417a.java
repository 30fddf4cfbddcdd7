package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_589607417a extends AudioplayerActivity
{
}
