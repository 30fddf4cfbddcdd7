package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_5c8b5144ff extends AudioplayerActivity
{
}
