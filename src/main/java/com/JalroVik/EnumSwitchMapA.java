/*
 * Builds four lookup tables, one per enum, that map a constant's ordinal to a fixed case number
 * counting from 1, so that switches can branch on these numbers. Each table is sized from its
 * enum's values(), and any constant not listed keeps the default slot value 0.
 */
package com.JalroVik;

// Ordinal tables for switch statements over these enums
final class EnumSwitchMapA {
    static final int[] playbackOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;
    static {
        // Each store has its own try, so a NoSuchFieldError for a constant missing from the enum
        // at run time skips only that entry and the class still loads.
        try { playbackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; }
        catch (NoSuchFieldError e) { }
        try { playbackOrder[PlayOrder.SHUFFLE.ordinal()] = 2; }
        catch (NoSuchFieldError e) { }

        // Example: with ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING at ordinals 0 to 2, the
        // table ends as {1, 2, 3}.
        playlistError = new int[PlaylistStatus.values().length];
        try { playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; }
        catch (NoSuchFieldError e) { }
        try { playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; }
        catch (NoSuchFieldError e) { }
        try { playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; }
        catch (NoSuchFieldError e) { }

        playerState = new int[PlayerState.values().length];
        try { playerState[PlayerState.Preparing.ordinal()] = 1; }
        catch (NoSuchFieldError e) { }
        try { playerState[PlayerState.Stopped.ordinal()] = 2; }
        catch (NoSuchFieldError e) { }
        try { playerState[PlayerState.Playing.ordinal()] = 3; }
        catch (NoSuchFieldError e) { }
        try { playerState[PlayerState.Paused.ordinal()] = 4; }
        catch (NoSuchFieldError e) { }

        repeatMode = new int[RepeatMode.values().length];
        try { repeatMode[RepeatMode.OFF.ordinal()] = 1; }
        catch (NoSuchFieldError e) { }
        try { repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; }
        catch (NoSuchFieldError e) { }
        try { repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; }
        catch (NoSuchFieldError e) { }
    }
}
