/*
 * Stand-in for the Umeng push SDK's PushAgent (a push service, not rebuilt here): enabling push
 * only records that it was asked for; no message is ever delivered.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;
    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }
}
