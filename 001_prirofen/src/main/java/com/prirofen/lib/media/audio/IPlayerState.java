/*
 * Read-only view of player status and loop type, plus their keys.
 */
package com.prirofen.lib.media.audio;

public interface IPlayerState {
	
	public static final String KEY_STATUS = "sta";
	public static final String KEY_LOOP_TYPE= "lpt";
	
	public int getStatus();
	public int getLoopType();
}
