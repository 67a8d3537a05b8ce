package com.JalroVik;

/**
 * Lookup tables from enum ordinal to fixed case numbers starting at 1, one per enum; ordinals not
 * listed stay 0.
 */
final class SwitchMaps
{
    static final int[] $SwitchMap$com$JalroVik$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$JalroVik$ErrorType;
    static final int[] $SwitchMap$com$JalroVik$PlayerState;
    static final int[] $SwitchMap$com$JalroVik$RepeatMode;
    
    static {
        // A constant missing from the loaded enum raises NoSuchFieldError; it is caught so the
        // class still loads and that slot stays 0.
        try {
            $SwitchMap$com$JalroVik$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // Each table is sized by values().length, so a constant added to the enum gets a slot that
        // maps to 0.
        $SwitchMap$com$JalroVik$ErrorType = new int[ErrorType.values().length];
        try {
            $SwitchMap$com$JalroVik$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            $SwitchMap$com$JalroVik$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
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
