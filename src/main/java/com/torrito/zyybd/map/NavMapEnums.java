/*
 * Lists the navigation apps the app can hand off to. Each has a display name, the package checked
 * by WsApplication.getInstallNavApp and a deep-link template.
 */
package com.torrito.zyybd.map;

/**
 * 可调起导航的地图APP
 * 导航链接参数: 1 调用方APP名, 2 纬度, 3 经度 (gcj02坐标, 驾车)
 */
public enum NavMapEnums {

    BAIDU("百度地图", "com.baidu.BaiduMap",
            "baidumap://map/direction?destination=%2$s,%3$s&coord_type=gcj02&mode=driving&src=%1$s"),
    GAODE("高德地图", "com.autonavi.minimap",
            "amapuri://route/plan/?dlat=%2$s&dlon=%3$s&dev=0&t=0&sourceApplication=%1$s"),
    TENCENT("腾讯地图", "com.tencent.map",
            "qqmap://map/routeplan?type=drive&tocoord=%2$s,%3$s&referer=%1$s");

    private String name;
    private String packageName;
    private String navFormat;

    NavMapEnums(String name, String packageName, String navFormat) {
        this.name = name;
        this.packageName = packageName;
        this.navFormat = navFormat;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 导航到 lat,lng 的链接
     */
    public String formatNav(String appName, String lat, String lng) {
        // Positional specifiers let each template order its arguments freely; for example,
        // formatNav("X", "30.5", "120.1") on GAODE gives dlat=30.5&dlon=120.1 and
        // sourceApplication=X.
        return String.format(navFormat, appName, lat, lng);
    }
}
