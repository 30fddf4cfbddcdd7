package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_c194500c4c extends AudioplayerActivity
{
}
