package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_e2ff41ef4c extends AudioplayerActivity
{
}
