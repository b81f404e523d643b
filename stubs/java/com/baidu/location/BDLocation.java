// Stand-in for Baidu's location SDK BDLocation, which no registry here serves: a plain data
// class that WsApplication.getLocation fills from the platform LocationManager and the bridge's
// getLocation hands the page as JSON (fastjson reads the getters).
package com.baidu.location;

/**
 * 一次定位的结果: 经纬度, 精度半径, 时间, 定位类型
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private int locType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }
}
