package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_a79ae54472 extends AudioplayerActivity
{
}
