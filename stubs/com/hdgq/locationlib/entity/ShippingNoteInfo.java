/*
 * Plain stand-in for the freight platform's location SDK (a government server, not served).
 */
package com.hdgq.locationlib.entity;

/**
 * One shipping note (waybill) as the page sends it in shippingNoteInfos; fastjson fills it by its
 * setters. Only the fields the app reads are kept.
 */
public class ShippingNoteInfo {

    private String shippingNoteNumber;
    private String serialNumber;
    private String vehicleNumber;
    private String driverName;

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    @Override
    public String toString() {
        return "ShippingNoteInfo{shippingNoteNumber='" + shippingNoteNumber + "', serialNumber='" + serialNumber
                + "', vehicleNumber='" + vehicleNumber + "', driverName='" + driverName + "'}";
    }
}
