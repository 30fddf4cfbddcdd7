package com.zenrifen.mejordemusicafunk;

public class Audioplayer_1596259738_69d392e4ad extends AudioplayerActivity
{
}
