/*
 * HttpDataHelper calls the JSONObject or String overload, depending on the request mode.
 */
package com.xr.mobile.util.http;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface HttpCallBack {

    void callback(String string);

    void callback(JSONObject jsonObject);

    void callback(byte[] bytes);
}
