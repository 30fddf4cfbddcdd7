package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_cbaa3b072e extends AudioplayerActivity
{
}
