package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_a76778cd0c extends AudioplayerActivity
{
}
