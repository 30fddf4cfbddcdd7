package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_e1afbd5ddb extends AudioplayerActivity
{
}
