package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_f509db0f32 extends AudioplayerActivity
{
}
