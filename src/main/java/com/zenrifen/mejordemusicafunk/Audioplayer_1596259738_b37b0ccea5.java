package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_b37b0ccea5 extends AudioplayerActivity
{
}
