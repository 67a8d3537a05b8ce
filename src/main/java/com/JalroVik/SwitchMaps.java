/*
 * Holds lookup tables, one per enum, that map each constant's ordinal to a case number for switch
 * statements elsewhere in the program. The numbers start at 1 and follow the order listed here.
 * Each array is sized to its enum's constant count, so any constant not listed maps to 0 and
 * matches no case. Each assignment is wrapped in its own catch for NoSuchFieldError, so a constant
 * missing from the enum at run time leaves only that entry at 0 and the rest of the table is still
 * built.
 */
package com.JalroVik;

final class SwitchMaps
{
    /**
     * Example: if SHUFFLE has ordinal 1, entry 1 holds 2, and a switch on SHUFFLE takes case 2.
     */
    static final int[] $SwitchMap$com$JalroVik$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$JalroVik$PlaylistStatus;
    static final int[] $SwitchMap$com$JalroVik$PlayerState;
    static final int[] $SwitchMap$com$JalroVik$RepeatMode;
    
    static {
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // All four tables are filled during class initialization, so every entry is set before any
        // switch reads it.
        $SwitchMap$com$JalroVik$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        $SwitchMap$com$JalroVik$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        $SwitchMap$com$JalroVik$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
