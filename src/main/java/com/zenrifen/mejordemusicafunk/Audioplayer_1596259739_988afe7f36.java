package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_988afe7f36 extends AudioplayerActivity
{
}
