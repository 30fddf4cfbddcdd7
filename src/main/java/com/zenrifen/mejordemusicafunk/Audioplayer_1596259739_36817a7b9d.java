package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_36817a7b9d extends AudioplayerActivity
{
}
