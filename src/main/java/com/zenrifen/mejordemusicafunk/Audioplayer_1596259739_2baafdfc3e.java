package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_2baafdfc3e extends AudioplayerActivity
{
}
