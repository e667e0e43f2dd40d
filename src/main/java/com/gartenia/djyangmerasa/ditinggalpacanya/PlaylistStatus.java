package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * What the playlist manager is doing or last did; stored by name in shared preferences and sent
 * with its broadcasts.
 */
public enum PlaylistStatus {
	/**
	 * Values are stored by name, so renaming a constant leaves earlier stored values matching none
	 * of them.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
