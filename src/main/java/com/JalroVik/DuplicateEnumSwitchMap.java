package com.JalroVik;

/**
 * Same ordinal-to-case tables. Only the ordinals can move if the enums change, and each case
 * number stays fixed.
 */
final class DuplicateEnumSwitchMap {

    /**
     * Sized from values(), so every ordinal has a slot. Unmapped ones read 0.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // A constant that is missing at runtime leaves its slot at 0, which matches no case.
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
