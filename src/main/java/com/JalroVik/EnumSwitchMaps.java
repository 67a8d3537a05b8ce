/*
 * Lookup tables that turn an enum constant's ordinal into a fixed case number, so a switch over
 * PlayOrder, PlaylistStatus, PlayerState or RepeatMode can branch on these numbers instead of on
 * ordinals. Each array is sized to the enum's current value count and filled once in the static
 * block.
 */
package com.JalroVik;

final class EnumSwitchMaps {
	static final int[] $SwitchMap$com$JalroVik$PlayOrder;
	static final int[] $SwitchMap$com$JalroVik$PlaylistStatus;
	static final int[] $SwitchMap$com$JalroVik$PlayerState;
	static final int[] $SwitchMap$com$JalroVik$RepeatMode;

	static {

		// Each listed constant gets a number from 1 upward in listing order; any ordinal not
		// listed keeps the default 0. Example: PlayerState.Paused maps to 4 whatever its ordinal
		// is.
		$SwitchMap$com$JalroVik$PlayOrder = new int[PlayOrder.values().length];
		// If a constant no longer exists when this runs, accessing it throws NoSuchFieldError; the
		// catch leaves that entry 0 and the remaining entries are still filled.
		try {
			$SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}

		$SwitchMap$com$JalroVik$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}

		$SwitchMap$com$JalroVik$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$JalroVik$PlayerState[PlayerState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlayerState[PlayerState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlayerState[PlayerState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$PlayerState[PlayerState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}

		$SwitchMap$com$JalroVik$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$JalroVik$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$JalroVik$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
