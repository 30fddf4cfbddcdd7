package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_7d811aa671 extends AudioplayerActivity
{
}
