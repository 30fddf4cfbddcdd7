package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_41380bccb1 extends AudioplayerActivity
{
}
