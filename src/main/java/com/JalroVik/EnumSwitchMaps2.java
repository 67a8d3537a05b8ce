/*
 * Maps each constant of PlayOrder, PlaylistStatus, PlayerState and RepeatMode, by ordinal, to a
 * case number counting from 1, so that a switch can branch on an int. Each array is sized by
 * values().length and filled once in the static initializer.
 */
package com.JalroVik;

final class EnumSwitchMaps2 {

    /**
     * Index with ordinal(): the SEQUENTIAL slot holds 1, the SHUFFLE slot holds 2, and any other
     * constant's slot holds 0.
     */
    static final int $SwitchMap$com$JalroVik$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$JalroVik$PlaylistStatus[];
    static final int $SwitchMap$com$JalroVik$PlayerState[];
    static final int $SwitchMap$com$JalroVik$RepeatMode[];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for a named constant missing from
        // the enum at run time leaves only that slot at 0 and lets the rest be filled.
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$JalroVik$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
        // Slots left at 0 match none of the case numbers 1 to 3.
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
