package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_65bb592e33 extends AudioplayerActivity
{
}
