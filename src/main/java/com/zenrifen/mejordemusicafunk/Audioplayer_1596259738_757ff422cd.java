package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_757ff422cd extends AudioplayerActivity
{
}
