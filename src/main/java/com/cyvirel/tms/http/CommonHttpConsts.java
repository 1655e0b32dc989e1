/*
 * Holds the endpoint paths that HttpClient appends to its configured host, plus one parameter key.
 * CommonHttpUtil also uses each path as the tag that cancel matches.
 */
package com.cyvirel.tms.http;

/**
 * @Description 所有请求地址 请求参数
 */

public class CommonHttpConsts {

    /**
     * 接口化参数
     */
    public static final String LANGUAGE = "language";

    /**
     * 请求的接口地址
     */

    public static final String GetUserDetail = "/api/mdc/cuc/user/getUserDetail";//获取用户详情
    public static final String DriverInTransitBillCode = "/api/sdc/billDriver/driverInTransitBillCode";//获取在途运单号
    public static final String AddTrajectory = "/api/sdc/driverTrajectoryTask/addTrajectory";//上传轨迹
    public static final String SaveBatch = "/api/mdc/eventRecord/saveBatch";//批量保存埋点事件

}
