package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_5a77af3d06 extends AudioplayerActivity
{
}
