package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_f77090bed3 extends AudioplayerActivity
{
}
