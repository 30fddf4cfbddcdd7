package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_24cf443fcc extends AudioplayerActivity
{
}
