/*
 * Plain stand-in for Alipay's pay SDK (billing, not served); it never pays on its own. payV2
 * answers "6001" (the user did not pay) unless a test's own call set the next answer first.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sNextResult;

    public PayTask(Activity activity) {
    }

    /**
     * @return resultStatus, memo and result of the payment
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer;
        synchronized (PayTask.class) {
            answer = sNextResult;
            sNextResult = null;
        }
        if (answer == null) {
            answer = result("6001", "用户中途取消", "");
        }
        return answer;
    }

    /**
     * For tests only: the answer of the next payV2 call.
     */
    public static synchronized void setNextResult(String resultStatus, String memo, String result) {
        sNextResult = result(resultStatus, memo, result);
    }

    private static Map<String, String> result(String resultStatus, String memo, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }
}
