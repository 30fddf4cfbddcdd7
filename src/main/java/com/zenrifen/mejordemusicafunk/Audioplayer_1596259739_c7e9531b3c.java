package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_c7e9531b3c extends AudioplayerActivity
{
}
