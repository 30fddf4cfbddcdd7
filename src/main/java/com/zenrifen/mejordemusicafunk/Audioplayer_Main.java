package com.zenrifen.mejordemusicafunk;

public class Audioplayer_Main extends AudioplayerActivity
{
}
