/*
 * Constants like ILocalMusic's, but its class-name prefix makes the same suffix a distinct action
 * string.
 */
package com.prirofen.lib.media.audio;

public class IMusic {
		private static final String ACTION_BASE = "punica."+IMusic.class.getSimpleName()+".";

		
		
		public static final String ACTION_CONTENT_DATA     = ACTION_BASE + "requst_data";

		
		public final static String KEY_DATA_TYPE = "dtype";
		public final static int DATA_TYPE_NOWPLAY = 2;
}
