/*
 * Turns a payment-result broadcast into calls on the shared PayCallBack and a result for the web
 * activity. The return code picks one outcome. Each outcome builds a small JSON status string and
 * notifies the callback. The activity stored in H5WebActivity then gets that string under
 * "callback_data" and is finished. Nothing happens unless H5WebActivity.sdkCallBack is set.
 */
package com.quavizo.sdk.pay.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.ui.H5WebActivity;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

public class AppReciver_zqhy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.log("AppReciver_zqhy");
        //提取intent中的数据
        String out_trade_no = intent.getStringExtra("out_trade_no");
        String return_code = intent.getStringExtra("return_code");
        String return_msg = intent.getStringExtra("return_msg");
        String resultStr = "";

        // The callback is cast to PayCallBack, so a callback of any other type throws
        // ClassCastException.
        if (H5WebActivity.sdkCallBack != null) {
            // Matching is exact and case-sensitive, so a code such as "success" matches no branch.
            if ("SUCCESS".equals(return_code)) {
                Map<String, String> map = new TreeMap<>();
                map.put("state", "1");
                map.put("msg", "ok");
                map.put("data", "");
                // The TreeMap sorts its keys, so this produces {"data":"","msg":"ok","state":"1"}.
                resultStr = toJson(map);
                ((PayCallBack) H5WebActivity.sdkCallBack).onPaySuccess(out_trade_no);
            } else if ("FAIL".equals(return_code)) {
                Map<String, String> map = new TreeMap<>();
                map.put("state", "-1");
                map.put("msg", "fail");
                map.put("data", "");
                resultStr = toJson(map);
                ((PayCallBack) H5WebActivity.sdkCallBack).onPayFailure(return_msg);
            } else if ("CANCEL".equals(return_code)) {
                Map<String, String> map = new TreeMap<>();
                map.put("state", "1099");
                map.put("msg", "cancel");
                map.put("data", "");
                resultStr = toJson(map);
                ((PayCallBack) H5WebActivity.sdkCallBack).onPayCancel();
            }
            // A code other than the three above, or no code at all, leaves resultStr empty and
            // calls no callback, yet the activity is still finished, with an empty
            // "callback_data".
            if (H5WebActivity.activity != null) {
                setResultAndFinish(H5WebActivity.activity, resultStr, H5WebActivity.resultCode_wechat_pay);
            }
        }
    }

    /**
     * The result code comes from H5WebActivity.resultCode_wechat_pay, so whatever started that
     * activity for a result receives this code and the JSON in onActivityResult.
     */
    private void setResultAndFinish(Activity activity, String listenerJson, int action_code_pay) {
        Intent intent = new Intent();
        intent.putExtra("callback_data", listenerJson);
        activity.setResult(action_code_pay, intent);
        activity.finish();
    }

    /**
     * Builds JSON by hand: each value is written between quotes as it stands, and the last comma
     * is cut off before the closing brace. Every caller here passes three entries, so the cut
     * always removes a comma.
     */
    private String toJson(Map<String, String> map) {
        String content = "";
        content += "{";
        for (String str : map.keySet()) {
            String formatStr = map.get(str);
            content += "\"" + str + "\"" + ":" + "\"" + formatStr + "\"" + ",";
        }
        content = content.substring(0, content.length() - 1);
        content += "}";
        return content;

    }
}
