/*
 * A plain bean of nine string fields that describes one tracking event. Extending LitePalSupport
 * lets LitePal store each field as a column. Nothing here validates, trims or defaults a value, so
 * any field whose setter is never called stays null in the stored row and in the upload.
 */
package com.cyvirel.tms.track;

import org.litepal.crud.LitePalSupport;

/**
 * One tracking event as sent to saveBatch (under "eventRecord"); also a LitePal table so events
 * can be kept on the device.
 */
public class TrackModel extends LitePalSupport {

    /**
     * Every field starts as null and changes only through its setter; there are no derived or
     * computed values.
     */
    private String appVersion;
    private String mos;
    private String appMode;
    private String deviceId;
    private String eventId;
    private String eventName;
    /**
     * eventData holds text, so a structured payload must be turned into a string before it is
     * passed to setEventData.
     */
    private String eventData;
    private String tenantId;
    private String createUserId;

    /**
     * The public no-argument constructor lets instances be created by reflection, which LitePal
     * does when it reads rows back.
     */
    public TrackModel() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMos() {
        return mos;
    }

    public void setMos(String mos) {
        this.mos = mos;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, and a null field prints inside quotes as the
        // text null, e.g. appVersion='null'.
        return "TrackModel{"
                + "appVersion='" + appVersion + "'"
                + ", mos='" + mos + "'"
                + ", appMode='" + appMode + "'"
                + ", deviceId='" + deviceId + "'"
                + ", eventId='" + eventId + "'"
                + ", eventName='" + eventName + "'"
                + ", eventData='" + eventData + "'"
                + ", tenantId='" + tenantId + "'"
                + ", createUserId='" + createUserId + "'"
                + "}";
    }
}
