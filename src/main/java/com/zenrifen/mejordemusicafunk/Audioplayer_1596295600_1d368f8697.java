package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596295600_1d368f8697 extends AudioplayerActivity
{
}
