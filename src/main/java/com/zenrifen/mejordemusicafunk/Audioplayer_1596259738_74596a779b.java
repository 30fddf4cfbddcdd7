package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_74596a779b extends AudioplayerActivity
{
}
