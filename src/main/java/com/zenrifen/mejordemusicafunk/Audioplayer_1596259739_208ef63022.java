package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_208ef63022 extends AudioplayerActivity
{
}
