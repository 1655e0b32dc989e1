/*
 * Opens one of three installed map apps with a route from the user's location to a given
 * destination. Each function sends an ACTION_VIEW intent with that app's URI scheme, but only
 * after checkMapAppsIsExist confirms the package is installed; otherwise it shows a toast and
 * starts nothing. The Baidu and Tencent functions pick the travel mode by using type as an index
 * into a four-entry array, so type must be 0 to 3; the Gaode function ignores type. The
 * destination name is URI-encoded, while the coordinates are concatenated as plain text.
 */
package com.cyvirel.eawebview.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.util.Log

import com.ea.net.utils.ToastUtils

class MapUtil {

    companion object{

        fun openGaoDeMap(type: Int, dlat: Double?, dlon: Double?, dname: String?, context: Context) {
            if (checkMapAppsIsExist(context, "com.autonavi.minimap")) {
                val intent = Intent(Intent.ACTION_VIEW)
                // Restricting the intent to this package means no other app can answer the
                // androidamap scheme.
                intent.setPackage("com.autonavi.minimap")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // Only the destination carries coordinates; the origin is passed as the label
                // 我的位置.
                val url = "androidamap://route?sourceApplication=2131755056&sname=我的位置&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(dname) + "&dev=0&m=0&t=0"
                Log.d("2222222222", url)
                intent.setData(Uri.parse(url))
                context.startActivity(intent)
            } else {
                ToastUtils.show("高德地图未安装")
            }
        }

        fun openBaiDuMap(type: Int, dlat: Double?, dlon: Double?, dname: String?, context: Context) {
            // Index order is 0 driving, 1 transit, 2 walking, 3 riding; a type outside 0..3 throws
            // ArrayIndexOutOfBoundsException when the URI is built, which happens only once the
            // app is found.
            val modeTypes = arrayOf("driving", "transit", "walking", "riding")
            if (checkMapAppsIsExist(context, "com.baidu.BaiduMap")) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The destination joins the encoded name and "lat,lon" with "|", e.g.
                // name:Park|latlng:39.9,116.4.
                intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + Uri.encode(dname) + "|latlng:" + dlat +
                        "," + dlon + "&mode=" + modeTypes[type] + "&sy=0&index=0&target=1"))
                context.startActivity(intent)
            } else {
                ToastUtils.show("百度地图未安装")
            }
        }

        fun openTxMap(type: Int, dlat: Double?, dlon: Double?, dname: String?, context: Context) {
            // Same index order as the Baidu list: 0 drive, 1 bus, 2 walk, 3 bike.
            val modeTypes = arrayOf("drive", "bus", "walk", "bike")
            if (checkMapAppsIsExist(context, "com.tencent.map")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("qqmap://map/routeplan?type=" + modeTypes[type] + "&from=我的位置&fromcoord=0,0&to=" + Uri.encode(dname) + "&tocoord=" + dlat +
                        "," + dlon + "&policy=1&referer=myapp"))
                context.startActivity(intent)
            } else {
                ToastUtils.show("腾讯地图未安装")
            }
        }

        /**
         * getPackageInfo throws when the package is not installed; every exception is caught and
         * counted as missing, so this returns false instead of propagating.
         */
        private fun checkMapAppsIsExist(context: Context, packageName: String):Boolean {
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                packageInfo = null
                e.printStackTrace()
            }
            return packageInfo != null
        }

    }

}
