/*
 * Uses AudioplayerActivity's player screen unchanged, reached under this name.
 */
package com.zenrifen.mejordemusicafunk;

public class Audioplayer extends AudioplayerActivity
{
}
