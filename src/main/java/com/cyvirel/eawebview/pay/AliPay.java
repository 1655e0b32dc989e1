/*
 * Alipay payment: checkInstalled looks up the Alipay package through the package manager. pay
 * either opens the order as a uri in an ACTION_VIEW intent, or, for type "0", runs Alipay's pay
 * task on a new thread and maps its resultStatus to the inherited onPayFinished, onPayCanceled or
 * onPayError.
 */
package com.cyvirel.eawebview.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.Map;

/*
 * 支付宝支付实现类: type "0" pays the signed order through Alipay's pay task, any other type opens
 * the alipayUrl (the order) in the Alipay app.
 * */
public class AliPay extends BasePay {
    private static final String ALI_PAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    /**
     * 9000 is handled as success and 6001 as canceled; any other status, or none, goes to
     * onPayError with the result's memo.
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_CANCELED = "6001";

    public AliPay(WeakReference<Activity> reference) {
        super(reference);
    }

    @Override
    public boolean checkInstalled() {
        Activity activity = getActivity();
        // With the activity gone, the app counts as not installed.
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(ALI_PAY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void pay() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final String order = getParameter().getOrder();
        // A null type, or any type other than "0", takes this branch.
        if (!"0".equals(getParameter().getType())) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order)));
            return;
        }
        // The pay task blocks until Alipay answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(order, true);
                String status = result.get("resultStatus");
                if (STATUS_SUCCESS.equals(status)) {
                    // These callbacks run on the worker thread, not on the main thread.
                    onPayFinished();
                } else if (STATUS_CANCELED.equals(status)) {
                    onPayCanceled();
                } else {
                    onPayError(result.get("memo"));
                }
            }
        }).start();
    }
}
