/*
 * Matches only 11-digit strings that start with 1 and have a second digit from 3 to 9; a null
 * argument throws.
 */
package com.xr.mobile.util;

import java.util.regex.Pattern;

public class ToolString {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否是手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        return MOBILE.matcher(mobiles).matches();
    }
}
