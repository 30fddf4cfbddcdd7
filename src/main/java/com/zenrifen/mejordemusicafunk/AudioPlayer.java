/*
 * Opens the player screen of AudioplayerActivity, unchanged, under this name.
 */
package com.zenrifen.mejordemusicafunk;

public class AudioPlayer extends AudioplayerActivity
{
}
