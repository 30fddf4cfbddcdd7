package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_139216234a extends AudioplayerActivity
{
}
