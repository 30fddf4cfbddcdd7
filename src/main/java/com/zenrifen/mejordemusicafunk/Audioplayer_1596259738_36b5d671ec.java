package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_36b5d671ec extends AudioplayerActivity
{
}
