package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_dc334d379f extends AudioplayerActivity
{
}
