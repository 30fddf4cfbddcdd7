package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_a23d919843 extends AudioplayerActivity
{
}
