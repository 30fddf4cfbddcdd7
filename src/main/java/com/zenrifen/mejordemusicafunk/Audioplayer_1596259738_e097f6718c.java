package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_e097f6718c extends AudioplayerActivity
{
}
