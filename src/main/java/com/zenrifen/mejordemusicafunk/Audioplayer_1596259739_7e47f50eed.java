package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_7e47f50eed extends AudioplayerActivity
{
}
