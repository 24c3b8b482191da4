package com.lanrenia.summer.platform;

/**
 * The platform GameManager holds.
 */
public interface Platform {
}
