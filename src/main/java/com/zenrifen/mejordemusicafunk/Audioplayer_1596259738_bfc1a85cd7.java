package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_bfc1a85cd7 extends AudioplayerActivity
{
}
