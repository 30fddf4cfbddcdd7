package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_ea06c21ccc extends AudioplayerActivity
{
}
