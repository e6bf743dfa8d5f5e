/*
 * Title-only tab page; BaseFragment renders the pageTitle set here.
 */
package com.xr.mobile.fragment;

public class FQGFragment extends BaseFragment {

    public FQGFragment() {
        pageTitle = "分期购";
    }
}
