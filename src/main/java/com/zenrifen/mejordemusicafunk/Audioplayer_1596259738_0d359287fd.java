package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_0d359287fd extends AudioplayerActivity
{
}
