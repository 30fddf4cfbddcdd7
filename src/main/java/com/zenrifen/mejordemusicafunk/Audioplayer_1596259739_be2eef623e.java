package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_be2eef623e extends AudioplayerActivity
{
}
