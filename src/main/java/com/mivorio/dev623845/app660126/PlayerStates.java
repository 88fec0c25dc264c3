/*
 * Defines the four playback states in a package-private nested enum.
 */
package com.mivorio.dev623845.app660126;

public final class PlayerStates
{
    enum PlayerState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
