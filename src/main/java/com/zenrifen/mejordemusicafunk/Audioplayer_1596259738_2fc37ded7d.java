package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_2fc37ded7d extends AudioplayerActivity
{
}
