package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259739_489e2b24c5 extends AudioplayerActivity
{
}
