package com.cyvirel.x5webview.handler.image;

import java.util.List;

/**
 * Image ids in the replies of the image handlers.
 */
public class ImageIdBean {
    public List<String> localIds;
    public List<String> ids;
    public String serverId;
    public String localId;
    public String localData;
}
