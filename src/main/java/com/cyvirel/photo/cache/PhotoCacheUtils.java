package com.cyvirel.photo.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the paths of the photos just taken with the camera.
 */
public class PhotoCacheUtils {

    private static final PhotoCacheUtils INSTANCE = new PhotoCacheUtils();

    private final List<String> cacheImageList = new ArrayList<>();

    private PhotoCacheUtils() {
    }

    public static PhotoCacheUtils getInstance() {
        return INSTANCE;
    }

    public List<String> getCacheImageList() {
        return cacheImageList;
    }
}
