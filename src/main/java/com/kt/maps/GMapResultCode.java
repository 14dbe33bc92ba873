package com.kt.maps;

/**
 * Result of the API key check, reported by {@link GMap#getResultCode()} and
 * {@link OnMapReadyListener#onFailReadyMap(GMapResultCode)}.
 */
public enum GMapResultCode {
    /** A key was found in the manifest. */
    SUCCESS,
    /** The engine refused the key's certification. */
    EXPIRED,
    /** No key has been found. */
    EMPTY
}
