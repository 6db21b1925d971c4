package com.dorvevik.mind.image;

/**
 * Where ImageLoader keeps decoded images: in memory only, on disk only, or both.
 */
public enum CacheType {
    MEMORY,
    DISK,
    BOTH
}
