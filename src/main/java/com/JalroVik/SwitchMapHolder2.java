/*
 * Holds four tables that map an enum constant's ordinal to a fixed case number for switches over
 * PlayOrder, PlaylistStatus, PlayerState and RepeatMode. This keeps switches correct if the enums'
 * declaration order changes. Each array is sized by values().length and filled once in the static
 * initializer. Ordinals not assigned there stay 0.
 */
package com.JalroVik;

/**
 * Lookup tables mapping enum ordinals to switch cases.
 */
final class SwitchMapHolder2 {

    /**
     * SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$JalroVik$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$JalroVik$PlaylistStatus;
    static final int[] $SwitchMap$com$JalroVik$PlayerState;
    static final int[] $SwitchMap$com$JalroVik$RepeatMode;

    static {
        // Each assignment has its own try, so a constant absent at run time raises
        // NoSuchFieldError and leaves only its own entry at 0.
        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
        $SwitchMap$com$JalroVik$PlaylistStatus = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        // Preparing, Stopped, Playing and Paused map to 1 through 4. If Paused had ordinal 0,
        // index 0 would hold 4, and a switch would still reach the Paused case.
        $SwitchMap$com$JalroVik$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$JalroVik$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ex) {

        }

        try {
            $SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ex) {

        }
    }

}
