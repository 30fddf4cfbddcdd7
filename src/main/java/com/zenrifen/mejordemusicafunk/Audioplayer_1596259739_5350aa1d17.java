package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_5350aa1d17 extends AudioplayerActivity
{
}
