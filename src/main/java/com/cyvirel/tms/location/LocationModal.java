package com.cyvirel.tms.location;

import org.litepal.crud.LitePalSupport;

/**
 * One location fix: stored by LitePal (one column per field) and sent to the page and the server
 * as JSON by fastjson, so it stays a plain bean. gtm is the fix time in epoch milliseconds.
 */
public class LocationModal extends LitePalSupport {

    private double lat;
    private double lon;
    private long gtm;
    private String createTime;
    private String appAdress;

    public LocationModal() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getGtm() {
        return gtm;
    }

    public void setGtm(long gtm) {
        this.gtm = gtm;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAppAdress() {
        return appAdress;
    }

    public void setAppAdress(String appAdress) {
        this.appAdress = appAdress;
    }

    @Override
    public String toString() {
        return "LocationModal{lat=" + lat + ", lon=" + lon + ", gtm=" + gtm
                + ", createTime='" + createTime + "', appAdress='" + appAdress + "'}";
    }
}
