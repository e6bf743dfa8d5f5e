/*
 * Runs most requests on a new thread and delivers their results on the main thread. The
 * Context-based methods all funnel into request, which calls execute, optionally parses JSON, then
 * posts to MAIN to dismiss the dialog and route the reply. A reply whose type is "error",
 * including local failures reshaped by error, goes to onError or becomes a toast; anything else
 * reaches callBack. The Handler-based get reports through Message codes instead. getVCode and
 * validateVCode block the calling thread and return parsed entity Messages. The static
 * CookieManager shares one cookie store across all calls.
 */
package com.xr.mobile.util.http;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xr.mobile.application.CustomApplication;
import com.xr.mobile.exception.AppException;
import com.xr.mobile.util.ui.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：在子线程中请求，在主线程中关闭对话框并回调。
 * 服务器以 {"type":"error","content":"原因"} 表示失败，其余 JSON 即为数据。
 */
public class HttpDataHelper {

    /**
     * Bound to the main looper, so callbacks and dialog dismissal can touch views no matter which
     * thread posts to it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static {
        // 登录的会话（cookie）在之后的请求中保持
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * GET with JSON parsing; params are appended to the query string.
     */
    public static void get(Context context, Dialog dialog, String url, Map<String, Object> params, int action, HttpCallBack callBack) {
        request(context, dialog, "GET", url, params, true, callBack, null);
    }

    public static void post(Context context, Dialog dialog, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(context, dialog, "POST", url, params, true, callBack, null);
    }

    /**
     * With isJson false, the raw body reaches callback(String) unparsed, so an error-shaped body
     * goes undetected; an execute failure still becomes an error toast.
     */
    public static void post2String(Context context, Dialog dialog, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(context, dialog, "POST", url, params, false, callBack, null);
    }

    public static void getJson2String(Context context, Dialog dialog, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(context, dialog, "GET", url, params, false, callBack, null);
    }

    public static void getJson2Http(Context context, Dialog dialog, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(context, dialog, "GET", url, params, true, callBack, null);
    }

    /**
     * onError 为空时失败以 toast 提示
     */
    public static void getScanCode(Context context, String url, Map<String, Object> params, HttpCallBack onSuccess, HttpCallBack onError) {
        request(context, null, "GET", url, params, true, onSuccess, onError);
    }

    /**
     * 结果发给 handler：1 数据(JSONObject)，0 失败信息，-1 AppException
     */
    public static void get(final Handler handler, final String url, final Map<String, Object> params, final int action) {
        new Thread() {
            @Override
            public void run() {
                // what starts at -1 and arg1 carries action, so an exception leaves what at -1
                // with the AppException as obj.
                Message msg = handler.obtainMessage(-1, action, 0);
                try {
                    JSONObject json = json(execute("GET", url, params));
                    msg.what = isError(json) ? 0 : 1;
                    // For an error reply, obj is the content text; for example,
                    // {"type":"error","content":"x"} gives what 0 and obj "x".
                    msg.obj = isError(json) ? json.optString("content") : json;
                } catch (AppException e) {
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the calling thread, so it must not be called from the main thread; network and parse
     * failures throw AppException.
     */
    public static com.xr.mobile.entity.Message getVCode(String phone, String type) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", type);
        return com.xr.mobile.entity.Message.parse(json(execute("GET", URLs.GET_VCODE, params)));
    }

    public static com.xr.mobile.entity.Message validateVCode(String phone, String type, String code) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", type);
        params.put("code", code);
        return com.xr.mobile.entity.Message.parse(json(execute("GET", URLs.VALIDATE_VCODE, params)));
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) CustomApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void request(final Context context, final Dialog dialog, final String method, final String url,
                                final Map<String, Object> params, final boolean isJson,
                                final HttpCallBack callBack, final HttpCallBack onError) {
        new Thread() {
            @Override
            public void run() {
                String result;
                // json stays null on the String path, which is how the main-thread step tells a
                // raw success apart from an error.
                JSONObject json = null;
                try {
                    result = execute(method, url, params);
                    if (isJson) {
                        json = json(result);
                    }
                } catch (AppException e) {
                    result = null;
                    // Local failures are reshaped into a server-style error object so one branch
                    // below handles both; a timeout becomes {"type":"error","content":"网络连接失败"}.
                    json = error(e.getMessage());
                }
                final String string = result;
                final JSONObject jsonObject = json;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            // The dialog is dismissed before any callback, so callbacks may show
                            // new dialogs or finish the activity.
                            dialog.dismiss();
                        }
                        // The error check comes first and wins over isJson; in String mode,
                        // jsonObject is non-null only after a local failure.
                        if (jsonObject != null && isError(jsonObject)) {
                            if (onError != null) {
                                onError.callback(jsonObject);
                            } else {
                                UIHelper.ToastMessage(context, jsonObject.optString("content"));
                            }
                        } else if (isJson) {
                            callBack.callback(jsonObject);
                        } else {
                            callBack.callback(string);
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean isError(JSONObject json) {
        // optString gives "" for a missing type, so only an explicit "error" counts.
        return "error".equals(json.optString("type"));
    }

    private static JSONObject error(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "error").put("content", content);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, neither of which can occur
            // here, so the exception is rethrown as unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject json(String result) throws AppException {
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an HTML page or empty text, surfaces as
            // this parse error.
            throw new AppException("数据解析失败", e);
        }
    }

    private static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are skipped entirely, so {a=1, b=null} encodes to "a=1"; HashMap
            // iteration order decides the order of the pairs.
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are form-encoded as UTF-8; for example, a space becomes + and &
            // becomes %26.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String execute(String method, String url, Map<String, Object> params) throws AppException {
        try {
            String query = encode(params);
            boolean isGet = "GET".equals(method);
            if (isGet && query.length() > 0) {
                // Appends with "?", "&" or nothing depending on the URL; for example, "x?a=1" plus
                // "b=2" gives "x?a=1&b=2".
                url += (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 10 s and the read timeout is 20 s; expiry throws an
            // IOException, which is reported as a network failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            if (!isGet) {
                conn.setDoOutput(true);
                // POST sends the same encoded pairs as a form body instead of in the URL.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, even another 2xx such as 201, fails with the code in the
            // message; 500 gives 服务器错误：500.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AppException("服务器错误：" + conn.getResponseCode(), null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new AppException("网络连接失败", e);
        }
    }
}
