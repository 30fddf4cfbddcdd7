package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_002bd31af1 extends AudioplayerActivity
{
}
