package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_602eab5a7e extends AudioplayerActivity
{
}
