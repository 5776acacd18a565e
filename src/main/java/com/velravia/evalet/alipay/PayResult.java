package com.velravia.evalet.alipay;

import android.text.TextUtils;

/**
 * The string PayTask.pay returns: resultStatus={9000};memo={...};result={...}.
 * resultStatus 9000 = paid, 8000 = being confirmed, anything else = cancelled or failed.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int eq = rawResult.indexOf("={", pos);
            if (eq < 0) {
                break;
            }
            String key = rawResult.substring(pos, eq);
            int start = eq + 2;
            // A value runs to the "};" before the next key, or to the last "}".
            int end = rawResult.indexOf("};", start);
            int next = end + 2;
            if (end < 0) {
                end = Math.max(rawResult.lastIndexOf('}'), start);
                next = rawResult.length();
            }
            String value = rawResult.substring(start, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
            pos = next;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
