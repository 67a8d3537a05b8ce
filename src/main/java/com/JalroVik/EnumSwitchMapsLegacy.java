package com.JalroVik;

/**
 * Static tables that turn enum ordinals into case numbers for switch statements over PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode. The values match those in EnumSwitchMaps3.
 */
final class EnumSwitchMapsLegacy {
	/**
	 * There is one int per enum constant. Any constant left unassigned reads as 0 and so falls to
	 * a switch's default.
	 */
	static final int[] $SwitchMap$com$JalroVik$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$JalroVik$PlaylistStatus;
	static final int[] $SwitchMap$com$JalroVik$PlayerState;
	static final int[] $SwitchMap$com$JalroVik$RepeatMode;

	static {
		// Each store is guarded separately, so one missing constant does not stop the others from
		// being filled or fail class loading.
		try {
			$SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$JalroVik$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$JalroVik$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			// The three PlaylistStatus error constants get 1 to 3. Any other status keeps 0.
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
			// For example, if Paused has ordinal 3, slot 3 ends up holding 4.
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
