/*
 * The player's playback states: stopped, preparing, playing and paused.
 */
package com.normelor.dev.pro;

enum PlaybackState
{
  Stopped, Preparing, Playing, Paused
}
