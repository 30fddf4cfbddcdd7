package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_d67b951f62 extends AudioplayerActivity
{
}
