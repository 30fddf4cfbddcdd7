package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_da91cd34a7 extends AudioplayerActivity
{
}
