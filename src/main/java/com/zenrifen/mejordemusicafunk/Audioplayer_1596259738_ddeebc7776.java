package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_ddeebc7776 extends AudioplayerActivity
{
}
