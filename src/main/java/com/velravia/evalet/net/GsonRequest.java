/*
 * Volley request that turns a JSON reply into an object of the given class with Gson, or into one
 * of the app's error types. The constructor first reinstalls the HTTPS defaults from
 * HttpsTrustManager, then fixes the retry policy and keeps the listener. On a worker thread,
 * parseNetworkResponse logs the request, rejects non-200 replies and reads the body's status
 * field. Volley then hands a success to deliverResponse and an error to the error listener.
 */
package com.velravia.evalet.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.velravia.evalet.error.AppError;
import com.velravia.evalet.error.BizError;
import com.velravia.evalet.error.LowVersionError;
import com.velravia.evalet.error.RequestError;
import com.velravia.evalet.error.TokenError;
import com.velravia.evalet.utils.DateUtil;
import com.velravia.evalet.utils.LogUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 *  根据泛型解析
 */
public class GsonRequest<T> extends Request<T> {
  /**
   * Each attempt may take 60000 ms. With MAX_RETRIES at 0, a timed-out request fails at once and
   * is not sent again.
   */
  private static final int SOCKET_TIMEOUT = 60000;
  public static final int MAX_RETRIES = 0;
  private Gson mGson;
  private Class<T> mClass;
  private Response.Listener<T> mListener;
  private String requestUrl = "";

  public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    // 设置全局的HTTPS证书与域名校验
    HttpsTrustManager.installTrustChecks();

    requestUrl = url;
      //设置请求超时以及重试
      setRetryPolicy(getRetryPolicy());
    mListener = listener;
    mGson = new Gson();
    mClass = clazz;
  }

  public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    // Without an explicit method the request is sent as POST.
    this(Method.POST, url, clazz, listener, errorListener);
  }

    @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    printRequest();
    if (200 != response.statusCode) {

            LogUtil.getInstance().e("GsonRequest", "连接服务器异常. response.statusCode = " + response.statusCode);
            return Response.error(new ServerError(response));
    }

    try {
        String jsonString = new String(response.data,
            HttpHeaderParser.parseCharset(response.headers));
        String datestr = DateUtil.getDateFormatStringSS(new Date());
        LogUtil.getInstance().LogAllCat("request_and_response", requestUrl + " -->  response time = " +  datestr);
        LogUtil.getInstance().LogAllCat("1", "jsonString==" + jsonString);

        JSONObject jsonObject = new JSONObject(jsonString);
        // optInt yields 0 when status is absent or not a number, so such a body takes the success
        // branch.
        int status = jsonObject.optInt("status");
        JSONObject data = jsonObject.optJSONObject("data");

        if (status == 0)
        {
            // The whole body, not only data, is mapped onto mClass, so the target class must
            // mirror the top-level fields.
            return Response.success(mGson.fromJson(jsonString, mClass),
                HttpHeaderParser.parseCacheHeaders(response));
        } else {
            // Example: {"status":2000,"message":"busy"} has no error field, so the message text
            // "busy" becomes the BizError text.
            String error = jsonObject.optString("error");
            if (TextUtils.isEmpty(error)) {  //服务器异常 无错误信息 返回错误提示字段
                error = jsonObject.optString("message");
            }
            if (4000 == status) {  //需要重新登录
                return Response.error(new TokenError(error));
            } else if (2000 == status) {  //业务处理出错
                return Response.error(new BizError(error));
            } else if (2100 == status && null != data) {  //手机端老版本
                String releaseNote = data.optString("releaseNote", "");
                String downloadUrl = data.optString("url");
                String lastVersionName = data.optString("title");
                return Response.error(new LowVersionError(releaseNote, downloadUrl, lastVersionName));
            } else if (3000 == status) {
                return Response.error(new AppError(error));
            } else {
                return Response.error(new RequestError(error, status));
            }
        }
    } catch (Exception e) {
        LogUtil.getInstance().e("GsonRequest", "连接服务器异常" + e);
        // Any failure while decoding the charset, parsing JSON or mapping with Gson ends here as a
        // RequestError with code 9999.
        return Response.error(new RequestError("连接服务器失败, 请稍后重试", 9999));
    }
  }

    private void printRequest() {
        try {
            // getParams is Volley's form-parameter hook. The base implementation returns null, in
            // which case only the URL is logged.
            Map<String, String> params = getParams();
            if(null != params) {
                LogUtil.getInstance().LogAllCat("request_and_response",
                    "==params " + params.size() + "==");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    LogUtil.getInstance().LogAllCat("request_and_response",
                        entry.getKey() + "=" + entry.getValue());
                }
            }
        } catch (AuthFailureError e) {
            LogUtil.d("GsonRequest", e.getMessage() + e);
        }

        LogUtil.i("request_and_response", "requestUrl==" + requestUrl);
    }

    @Override
  protected void deliverResponse(T response) {
    mListener.onResponse(response);
  }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(SOCKET_TIMEOUT, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

}
