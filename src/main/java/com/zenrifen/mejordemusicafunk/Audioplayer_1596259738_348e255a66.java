package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_348e255a66 extends AudioplayerActivity
{
}
