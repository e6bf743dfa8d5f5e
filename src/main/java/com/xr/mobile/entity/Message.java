/*
 * Turns the server's status reply into a two-value type plus its text.
 */
package com.xr.mobile.entity;

import org.json.JSONObject;

/**
 * 服务器返回的消息：{"type":"success|error","content":"..."}
 */
public class Message {

    public enum Type {
        success, error
    }

    private Type type;
    private String content;

    public static Message parse(JSONObject json) {
        Message message = new Message();
        // Only the exact string "error" yields Type.error; a missing or different type, such as
        // "ok", counts as success.
        message.type = "error".equals(json.optString("type")) ? Type.error : Type.success;
        message.content = json.optString("content");
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
