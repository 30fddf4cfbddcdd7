package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_f29288a78a extends AudioplayerActivity
{
}
