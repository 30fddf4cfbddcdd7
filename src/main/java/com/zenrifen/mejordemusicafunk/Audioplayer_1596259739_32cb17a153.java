package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_32cb17a153 extends AudioplayerActivity
{
}
