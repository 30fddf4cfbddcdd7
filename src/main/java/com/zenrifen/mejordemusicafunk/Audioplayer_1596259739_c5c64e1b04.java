package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_c5c64e1b04 extends AudioplayerActivity
{
}
