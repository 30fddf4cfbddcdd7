package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_4548468da1 extends AudioplayerActivity
{
}
