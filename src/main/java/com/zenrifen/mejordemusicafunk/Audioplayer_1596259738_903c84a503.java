package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_903c84a503 extends AudioplayerActivity
{
}
