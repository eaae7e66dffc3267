/*
 * Shows the current user's personal center. onCreate binds the views, creates the loading dialog
 * and requests buoy info for the logged-in user and the configured game. A successful reply is
 * parsed into a BuoyInfoBean, which fills the account, balance and mobile labels and enables the
 * link buttons. A separate DataCallBack stores the encrypted data string that those buttons append
 * to each page URL. Link pages open in H5WebActivity with request code 200, and onActivityResult
 * closes this screen for chosen result codes. The floating view is hidden while this screen is
 * resumed and shown again when it is destroyed.
 */
package com.quavizo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.quavizo.sdk.api.ApiClient;
import com.quavizo.sdk.callback.DataCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.BuoyInfoBean;
import com.quavizo.sdk.model.LoginInfo;
import com.quavizo.sdk.model.SdkConfig;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.platform.a07073sy.A07073sySDKApi;
import com.quavizo.sdk.platform.btgame.BTGameSDKApi;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.ResourceUtils;
import com.quavizo.sdk.utils.logger.SdkLogger;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity {

    private Activity activity;

    private ImageView btnRefresh;
    private TextView tvClosePage;
    private TextView tvAccount;
    private TextView tvPtb;
    private Button btnPayment;

    private TextView btnMyGift;
    private TextView btnService;
    private FrameLayout flMyMessage;
    private FrameLayout llBindMobile;
    private TextView tvMobile;
    private FrameLayout flModifyPswd;
    private FrameLayout flConsumptionRecords;
    private FrameLayout flAccountSwitch;
    private FrameLayout flAboutUs;
    private FrameLayout flHideFloat;
    private TextView tvVersion;

    /**
     * Stays null until a load succeeds. Every link button except account switch returns early
     * while it is null.
     */
    private BuoyInfoBean buoyInfoBean;
    /**
     * Filled by the DataCallBack passed to getBuoyInfo. If a page is opened while it is still
     * null, string concatenation produces the query "?data=null".
     */
    private String encipheredData;

    /**
     * Passed to every H5WebActivity launch; onActivityResult closes this screen when a page
     * answers this code with result 201.
     */
    private int requestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(ResourceUtils.getIdentifier(activity, "layout", "zq_sdk_cy_layout_personal"));

        initViews();

        findViewById(ResourceUtils.getIdentifier(activity, "id", "ll_close_page")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must exist before getBuoyInfo runs, because onBefore calls dialog.showWithMessage
        // without a null check.
        dialog = new LoadingDialog(activity);

        getBuoyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating view is hidden so it does not cover this screen. onDestroy restores it.
        FloatViewManager.getInstance(activity.getApplicationContext()).hideFloat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatViewManager.getInstance(activity.getApplicationContext()).showFloat();
    }

    private void initViews() {
        btnRefresh = findViewById(ResourceUtils.getIdentifier(activity, "id", "btn_refresh"));
        tvClosePage = findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_close_page"));
        tvAccount = findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_account"));
        tvPtb = findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_ptb"));
        btnPayment = findViewById(ResourceUtils.getIdentifier(activity, "id", "btn_payment"));

        btnMyGift = findViewById(ResourceUtils.getIdentifier(activity, "id", "btn_my_gift"));
        btnService = findViewById(ResourceUtils.getIdentifier(activity, "id", "btn_service"));
        flMyMessage = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_my_message"));
        llBindMobile = findViewById(ResourceUtils.getIdentifier(activity, "id", "ll_bind_mobile"));
        tvMobile = findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_mobile"));
        flModifyPswd = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_modify_pswd"));
        flConsumptionRecords = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_consumption_records"));
        flAccountSwitch = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_account_switch"));
        tvVersion = findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_version"));
        flAboutUs = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_about_us"));
        flHideFloat = findViewById(ResourceUtils.getIdentifier(activity, "id", "fl_hide_float"));


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-requests the same data; a successful reply replaces buoyInfoBean and the
                // labels, and encipheredData is overwritten when the DataCallBack fires.
                getBuoyInfo();
            }
        });


        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a successful load, or after a failed one, taps do nothing rather than
                // building a URL from null.
                if (buoyInfoBean==null){
                    return;
                }
                // The page URL comes from the server reply and gets the encrypted user data as its
                // data query parameter. The same pattern repeats for the gift, service, message,
                // mobile, password and record pages.
                String url = buoyInfoBean.getPaymentUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "充值中心");
            }
        });

        btnMyGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getGiftUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "礼包中心");
            }
        });

        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getServiceUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "客服中心");
            }
        });

        flMyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getMsgUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "消息中心");
            }
        });

        llBindMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getMobileUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "绑定手机");
            }
        });

        flModifyPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getMpwdUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "修改密码");
            }
        });

        flConsumptionRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                String url = buoyInfoBean.getPaylistUrl() + "?data=" + encipheredData;
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "消费记录");
            }
        });

        flAccountSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes first, then each of the three platform APIs is checked on its
                // own, so every registered relogin callback is called and an unset one is skipped.
                PersonalCenterActivity.this.finish();

                //通知各平台账号切换
                ReLoginCallBack reLoginCallBack = LehihiSDKApi.getInstance().getReLoginCallBack();
                if (reLoginCallBack != null) {
                    reLoginCallBack.onReLogin();
                }
                ReLoginCallBack reLoginCallBack1 = BTGameSDKApi.getInstance().getReLoginCallBack();
                if (reLoginCallBack1 != null) {
                    reLoginCallBack1.onReLogin();
                }
                ReLoginCallBack reLoginCallBack2 = A07073sySDKApi.getInstance().getReLoginCallBack();
                if (reLoginCallBack2 != null) {
                    reLoginCallBack2.onReLogin();
                }
            }
        });

        flAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buoyInfoBean==null){
                    return;
                }
                // Unlike the other links, this page gets no data parameter.
                String url = buoyInfoBean.getAboutUsUrl();
                H5WebActivity.goToWebActivity(activity, url, 0, requestCode, "关于我们");
            }
        });

        flHideFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog();
            }
        });

        // Shows the label "版本：" followed by the SDK version, set once and not updated on refresh.
        tvVersion.setText("版本：" + SdkManager.getInstance().getSdkVersion());


    }

    /**
     * Built lazily on the first tap of the hide-float entry and reused after that, so its button
     * listeners are attached only once.
     */
    private DownloadDialog commonDialog;

    public void showTipsDialog() {
        if (commonDialog == null) {
            // The width is the screen width less 24dp of margin. For example, if dp2px returns 72
            // on a 1080-pixel-wide screen, the dialog is 1008 pixels wide.
            commonDialog = new DownloadDialog(this
                    , LayoutInflater.from(this).inflate(ResourceUtils.getIdentifier(this, "layout", "zq_sdk_layout_dialog_tips"), null)
                    , DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 24.0F)
                    , ViewGroup.LayoutParams.WRAP_CONTENT
                    , Gravity.CENTER);
            commonDialog.findViewById(ResourceUtils.getIdentifier(this, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }
                }
            });

            commonDialog.findViewById(ResourceUtils.getIdentifier(this, "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }

                    // The float is destroyed before finish(). onDestroy's showFloat call therefore
                    // runs only after destroyFloat has been called.
                    FloatViewManager.getInstance(getApplicationContext()).destroyFloat();
                    PersonalCenterActivity.this.finish();
                }
            });
        }
        commonDialog.show();
    }

    /**
     * Stores the bean, which enables the link buttons, and fills the labels. An empty or null
     * mobile number is shown as "未绑定".
     */
    public void setViewValue(BuoyInfoBean buoyInfoBean) {
        this.buoyInfoBean = buoyInfoBean;
        tvAccount.setText(buoyInfoBean.getUsername());
        tvPtb.setText(buoyInfoBean.getPtb());
        if (TextUtils.isEmpty(buoyInfoBean.getMobile())) {
            tvMobile.setText("未绑定");
        } else {
            tvMobile.setText(buoyInfoBean.getMobile());
        }
    }


    LoadingDialog dialog;

    private void getBuoyInfo() {
        // Without login info or app config, the method returns without a request or a loading
        // dialog. buoyInfoBean then keeps its last value, which is null on first open.
        final LoginInfo loginInfo = SdkManager.getInstance().getUserInfo();
        final SdkConfig appConfig = SdkManager.getInstance().getAppConfig();
        if (loginInfo == null || appConfig == null) {
            return;
        }
        final String userId = loginInfo.getUid();
        final String token = loginInfo.getToken();
        final String gameId = appConfig.getGameId();

        ApiClient.getInstance().getBuoyInfo(gameId, userId, token, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Shows the loading dialog while the request is in flight.
                dialog.showWithMessage("数据正在加载...");
            }

            @Override
            public void onAfter(@Nullable String s, @Nullable Exception e) {
                super.onAfter(s, e);
                // Runs whatever the outcome, so the loading dialog is dismissed after both success
                // and error.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only the superclass is called, so a network failure shows no message and leaves
                // the labels unchanged.
                super.onError(call, response, e);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                SdkLogger.log("response:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt returns 0 when "state" is missing, so a reply without it takes the
                    // failure branch and shows msg, which is empty if absent.
                    final int state = jsonObject.optInt("state");
                    final String msg = jsonObject.optString("msg");
                    if (state == 1) {
                        // The "data" field is read as a string and handed to BuoyInfoBean.parse.
                        // The earlier bean is replaced only on this path.
                        final BuoyInfoBean buoyInfoBean = BuoyInfoBean.parse(jsonObject.optString("data"));
                        setViewValue(buoyInfoBean);
                    } else {
                        Toast.makeText(PersonalCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the response body is not a JSON object; the user sees "服务器数据异常"
                    // and the labels keep their old values.
                    Toast.makeText(PersonalCenterActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new DataCallBack() {
            @Override
            public void onData(String encipheredData) {
                // This key is kept apart from the parsed bean and is appended to the link URLs
                // when the pages open.
                PersonalCenterActivity.this.encipheredData = encipheredData;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is this screen's own request code. A page that returns result 201 closes the
        // personal center as well.
        if (requestCode == 200 && resultCode == 201) {
            finish();
        }

        // A second request/result pair, H5WebActivity's requestCode and resultCode_login, also
        // closes the screen. This screen never starts an activity with that requestCode, so that
        // code has to come from elsewhere.
        if (requestCode == H5WebActivity.requestCode && resultCode == H5WebActivity.resultCode_login) {
            finish();
        }

    }
}
