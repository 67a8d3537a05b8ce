package com.JalroVik;

/**
 * Lookup tables from each enum constant's ordinal to a fixed case number starting at 1. A switch
 * on these numbers keeps working if the enum's constants are reordered, because only the ordinals
 * move.
 */
final class EnumSwitchMap {

    /**
     * Each array is sized from values(), so every ordinal has a slot. Slots with no mapping read
     * 0.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // If a constant is missing from the enum at runtime, NoSuchFieldError is thrown. Its slot
        // then stays 0, which matches no case, so the switch takes its default path.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
            // Enum value doesn't exist at runtime — safe to ignore
        }
    }
}
