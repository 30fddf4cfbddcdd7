package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_58106faf1f extends AudioplayerActivity
{
}
