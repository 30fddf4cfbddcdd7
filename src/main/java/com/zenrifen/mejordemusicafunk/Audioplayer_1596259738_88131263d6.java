package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_88131263d6 extends AudioplayerActivity
{
}
