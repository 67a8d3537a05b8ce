/*
 * Static lookup tables that map the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode to case numbers starting at 1, for switch statements over those enums. Each table has
 * one slot per enum constant. Each entry is set in its own try block, so a missing constant leaves
 * only its own slot at 0.
 */
package com.JalroVik;

final class SwitchMapHolder {
	/**
	 * Index a table with a constant's ordinal. A 0 entry means that constant has no case; for
	 * example, playerStateMap[PlayerState.Paused.ordinal()] is 4.
	 */
	final static int[] playOrderMap =new int[PlayOrder.values().length];
	final static int[] playlistErrorMap;
	final static int[] playerStateMap;
	final static int[] repeatModeMap;
	static
	{
		try
		{
			playOrderMap[PlayOrder.SEQUENTIAL.ordinal()]=1;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playOrderMap[PlayOrder.SHUFFLE.ordinal()]=2;
		}
		catch(NoSuchFieldError ex)
		{
		}
		// Each array is created just before its entries are filled, so every final field is
		// assigned exactly once in this block.
		playlistErrorMap =new int[PlaylistStatus.values().length];
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()]=1;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()]=2;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()]=3;
		}
		catch(NoSuchFieldError ex)
		{
		}
		playerStateMap =new int[PlayerState.values().length];
		try
		{
			playerStateMap[PlayerState.Preparing.ordinal()]=1;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playerStateMap[PlayerState.Stopped.ordinal()]=2;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playerStateMap[PlayerState.Playing.ordinal()]=3;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			playerStateMap[PlayerState.Paused.ordinal()]=4;
		}
		catch(NoSuchFieldError ex)
		{
		}
		repeatModeMap =new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()]=1;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()]=2;
		}
		catch(NoSuchFieldError ex)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()]=3;
		}
		catch(NoSuchFieldError ex)
		{
		}
	}
}
