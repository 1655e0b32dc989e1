package com.cyvirel.photo.model;

import java.io.Serializable;

/**
 * One picked photo: its local file path.
 */
public class PhotoViewObj implements Serializable {

    private final String path;

    public PhotoViewObj(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
