/*
 * Shows AudioplayerActivity's player screen, unchanged, under this class name.
 */
package com.zenrifen.mejordemusicafunk;

public class AudioPlayerActivity extends AudioplayerActivity
{
}
