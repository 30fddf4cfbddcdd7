package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_83fa59b98f extends AudioplayerActivity
{
}
