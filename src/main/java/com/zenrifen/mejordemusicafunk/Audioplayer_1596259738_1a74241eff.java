package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_1a74241eff extends AudioplayerActivity
{
}
