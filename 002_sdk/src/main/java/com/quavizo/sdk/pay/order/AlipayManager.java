/*
 * Runs Alipay payments off the main thread and reports each raw result string back through a
 * Handler that the caller supplies. One shared instance holds the Activity that PayTask needs.
 * Both public pay overloads go through the private one, and the only difference between them is
 * the suffix added to the result. The built-in handler shows one way to read a result message:
 * what 1 is parsed and toasted by status, and what 2 toasts its object as it stands.
 */
package com.quavizo.sdk.pay.order;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quavizo.sdk.utils.logger.SdkLogger;

/**
 * 支付
 * 支付宝支付管理
 */
public class AlipayManager {
    private Activity activity;
    private static AlipayManager instance = null;

    private AlipayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call creates the instance, so every later call gets back the one bound to the
     * first Activity, whatever Activity it passes.
     */
    public static AlipayManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AlipayManager.class) {
                instance = new AlipayManager(activity);
            }
        }
        return instance;
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    /**
                     * 状态码为“8000”，代表支付结果待确认；其他数值表示支付失败。
                     */
                    String aliPayResultStatus = payResult.resultStatus;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(aliPayResultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(aliPayResultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // Any other status, including a null one, ends here, because
                        // TextUtils.equals only matches equal strings.
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 2: {
                    Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };


    /**
     * The suffix is empty, so the callback receives the PayTask result unchanged.
     */
    public void pay(final String payInfo, final Handler callback) {
        pay(payInfo, callback, "");
    }

    /**
     * The message text is the result followed by the type digit, which the receiving handler
     * splits off again.
     */
    public void pay(final String payInfo, final Handler callback, int type) {
        pay(payInfo, callback, String.valueOf(type));
    }

    /**
     * The result is posted as a what-1 Message to the callback's own thread. For example, type 2
     * makes msg.obj the result text with "2" appended. A null callback throws on the worker thread
     * once the payment returns.
     */
    private void pay(final String payInfo, final Handler callback, final String suffix) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                SdkLogger.log("payInfo:"+payInfo);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result + suffix;
                callback.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
