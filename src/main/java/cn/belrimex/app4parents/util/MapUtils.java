/*
 * Lists which of three known map apps are installed and launches driving directions in one of them
 * through its URI scheme. Baidu expects BD-09 coordinates, so its path converts the input first;
 * the AMap and Tencent paths pass the coordinates unchanged. Each navigate method calls
 * startActivity directly, which throws ActivityNotFoundException when no app handles the URI.
 * Callers should therefore offer only vendors returned by getInstalledApps.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.belrimex.app4parents.R;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    /** The angle factor of BD-09's periodic correction, pi * 3000 / 180. */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * The result keeps enum order (Baidu, AMap, Tencent) and is empty when none is installed.
     */
    public static List<Vendor> getInstalledApps(Context context) {
        List<Vendor> list = new ArrayList<>();

        Vendor[] vendors = Vendor.values();
        for (Vendor vendor : vendors) {
            if (isInstalled(context, vendor.packageName)) {
                list.add(vendor);
            }
        }

        return list;
    }

    /**
     * Fetches the whole installed-package list on every call, so getInstalledApps reads it once
     * per vendor.
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);

        List<String> list = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            String pn = infos.get(i).packageName;
            list.add(pn);
        }

        return list.contains(packageName);
    }

    public static void navigateByBaiduMap(Context context, double lat, double lng, String destName) {
        // lat, lng为火星坐标系后格式转换为百度坐标系(BD-09)
        double[] bd = toBD09LL(lat, lng);
        Intent intent = new Intent();
        intent.setData(Uri.parse("baidumap://map/direction?destination="
                + "latlng:" + bd[0] + "," + bd[1] + "|name:" + Uri.encode(destName) + "&mode=driving"));
        context.startActivity(intent);
    }

    /**
     * Perturbs the polar form of the point: the radius by 0.00002·sin(lat·X_PI) and the angle by
     * 0.000003·cos(lng·X_PI), then shifts by 0.0065 in longitude and 0.006 in latitude. Traced at
     * (0, 0): z is 0, so the result is {0.006, 0.0065}. Latitude comes first, matching the
     * latlng:lat,lng order in the Baidu URI.
     */
    private static double[] toBD09LL(double lat, double lng) {
        double x = lng;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lat, bd_lng};
    }

    public static void navigateByAMap(Context context, double lat, double lng, String destName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(Vendor.AMap.packageName);
        intent.addCategory(Intent.CATEGORY_DEFAULT); // Optional, may not be specified.
        // dlat=目的地纬度&dlon=目的地经度&dname=目的地名称&dev=坐标系 0:火星坐标系，1:地球坐标系&t=0:驾车 1:公交 2:步行
        intent.setData(Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(destName)
                + "&dev=0&t=0"));
        context.startActivity(intent);
    }

    /**
     * Puts latitude then longitude into tocoord without conversion, and sends the from and
     * fromcoord fields empty.
     */
    public static void navigateByTencentMap(Context context, double lat, double lng, String destName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // type=导航,实时公交等类型&from=起点名&fromcoord=起点方式,起点经纬度&to=终点名&tocoord=终点经纬度&policy=?&referer=应用名
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=&"
                + "fromcoord=&to=" + Uri.encode(destName) + "&tocoord=" + lat + "," + lng + "&policy=0&referer=appName"));
        context.startActivity(intent);
    }

    /**
     * Each vendor pairs a display-name string resource with the Android package used for the
     * install check and, for AMap, to pin the intent to that app.
     */
    public enum Vendor {
        Baidu(R.string.map_baidu, "com.baidu.BaiduMap"),
        AMap(R.string.map_amap, "com.autonavi.minimap"),
        Tencent(R.string.map_tencent, "com.tencent.map");

        public int name;
        public String packageName;

        Vendor(int name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }
    }
}
