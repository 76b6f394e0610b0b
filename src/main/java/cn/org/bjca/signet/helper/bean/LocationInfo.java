/*
 * Write-only record of a location fix: longitude, latitude and altitude as doubles, plus a time as
 * a long, each serialized under its field name.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 位置信息
 *
 */
public class LocationInfo {

    private double longitude;
    private double latitude;
    private double altitude;
    private long time;

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
