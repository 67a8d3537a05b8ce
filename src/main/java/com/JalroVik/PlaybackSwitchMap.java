/*
 * Builds four int arrays, one per enum, each sized by that enum's values() and indexed by ordinal.
 * The listed constants get case numbers 1, 2, 3 and so on, in the order shown, and any constant
 * not listed keeps 0. So a lookup gives the same number even if the enum's declaration order
 * changes.
 */
package com.JalroVik;

// Ordinal lookup tables for switches over the player's enums.
final class PlaybackSwitchMap {
    /**
     * Field initializers and the static block run in textual order, so this array exists before
     * the block writes to it.
     */
    static final int[] $SwitchMap$com$JalroVik$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$JalroVik$PlaylistStatus;
    static final int[] $SwitchMap$com$JalroVik$PlayerState;
    static final int[] $SwitchMap$com$JalroVik$RepeatMode;

    static {
        // Each store catches NoSuchFieldError, so a constant missing from the enum at run time
        // leaves its entry at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each remaining array is created just before its entries are filled.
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
        // Example: if Paused were declared first, entry 0 would hold 4 and Preparing's entry would
        // hold 1.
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
        // Example: if ALL_TRACKS had ordinal 0, entry 0 would hold 3; any later constant not
        // listed stays 0.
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
