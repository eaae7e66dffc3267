/*
 * Splits an Alipay result string on ";" and stores the text between "key={" and the part's last
 * "}" in the matching public field. A key with no part stays null, and all three fields stay null
 * for null or empty input.
 */
package com.quavizo.sdk.pay.order;

import android.text.TextUtils;

/**
 * 支付宝支付结果，格式为 resultStatus={…};result={…};memo={…}
 */
public class AliPayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result because "resultStatus" also starts with
            // "result"; in the other order it would be parsed under the wrong key.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }
}
