package com.JalroVik;

// Ordinal lookup tables for switch statements over enums
final class EnumSwitchMaps6 {
    /**
     * Each array is sized to the enum's current constant count, so every ordinal has a slot.
     */
    static final int[] $SwitchMap$com$JalroVik$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$JalroVik$PlaylistError;
    static final int[] $SwitchMap$com$JalroVik$PlayerState;
    static final int[] $SwitchMap$com$JalroVik$RepeatMode;

    static {
        // Case numbers start at 1 so that 0, the int default, falls to a switch's default branch.
        // A constant missing at run time raises NoSuchFieldError, which is swallowed, leaving its
        // slot 0 and its case unmatched.
        try {
            $SwitchMap$com$JalroVik$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$JalroVik$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$JalroVik$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$JalroVik$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$JalroVik$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
