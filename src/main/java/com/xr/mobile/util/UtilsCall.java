/*
 * Single-method callback that maps one object to another.
 */
package com.xr.mobile.util;

public interface UtilsCall {

    Object execution(Object object);
}
