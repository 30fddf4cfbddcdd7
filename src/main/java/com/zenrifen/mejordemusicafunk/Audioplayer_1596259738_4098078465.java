package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_4098078465 extends AudioplayerActivity
{
}
