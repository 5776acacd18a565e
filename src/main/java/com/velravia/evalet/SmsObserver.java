/*
 * Watches SMS content changes. On each change not reported on the raw SMS URI, it reads the newest
 * inbox message and tests its body against a verification pattern. When the body matches, the last
 * four digits of the match go to the constructor's handler as a message whose what is
 * LoginActivity.MSG_RECIVER_CODE.
 */
package com.velravia.evalet;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
    private Context mContext;
    private Handler mHandler;
    private String code;

    public SmsObserver(Context context, final Handler handler) {
        super(handler);
        mContext = context;
        this.mHandler = handler;

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        if ("content://sms/raw".equals(uri.toString())) {
            return;
        }
        try {
            Uri inboxUri = Uri.parse("content://sms/inbox");
            // Sorted by date descending, so moveToFirst lands on the newest message; a null
            // projection returns all columns.
            Cursor c = mContext.getContentResolver().query(inboxUri, null,
                    null, null, "date desc");
            if (c != null) {
                try {
                if (c.moveToFirst()) {
                    // 短信内容
                    String smsBody = c.getString(c.getColumnIndex("body"));
                    // Anchored with ^: fixed text at the start of the body, then 0 to 16 of any
                    // characters including newlines, more fixed text, optionally one fixed
                    // character, then four digits.
                    Pattern p = Pattern.compile("^\u3010e\u4ee3\u6cca\u3011[\\s\\S]{0,16}\u9a8c\u8bc1\u7801[\uff1a]{0,1}\\d{4}");
                    Matcher result = p.matcher(smsBody);
                    if (result.find()) {
                        String rs = result.group(0);
                        // The match always ends with the four digits, so the last four characters
                        // are the code; a body ending "123456" matches only through "1234", giving
                        // "1234".
                        code = rs.substring(rs.length() - 4);
                        // Message what is LoginActivity.MSG_RECIVER_CODE, and obj is the code string.
                        mHandler.obtainMessage(LoginActivity.MSG_RECIVER_CODE, code)
                                .sendToTarget();
                    }
                }
                } finally {
                    // Closed in finally, so the cursor is released even when reading the column or
                    // matching throws.
                    c.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the query, is logged and the change is dropped
            // without notifying the handler.
            LogUtil.getInstance().e("SmsObserver Exception", e.getMessage()+e);
        }
    }
}
