package com.JalroVik;

/**
 * Maps enum ordinals to fixed case numbers 1..n, so switches keep working even if the enum
 * constants are reordered.
 */
final class EnumSwitchMaps2 {

    /**
     * This array is filled by its initializer before the static block runs; the others are created
     * inside the block, each just before it is filled.
     */
    static final int $SwitchMap$com$JalroVik$PlaybackOrder[] = new int[PlaybackOrder.values().length];
    static final int $SwitchMap$com$JalroVik$PlaylistError[];
    static final int $SwitchMap$com$JalroVik$PlayerState[];
    static final int $SwitchMap$com$JalroVik$RepeatMode[];

    static {
        // A constant missing at runtime raises NoSuchFieldError; catching it leaves that slot at 0
        // and lets class initialization finish.
        try {
            $SwitchMap$com$JalroVik$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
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
