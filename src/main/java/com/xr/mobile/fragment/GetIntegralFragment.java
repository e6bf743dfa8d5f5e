/*
 * Tab page without own content; BaseFragment shows this pageTitle.
 */
package com.xr.mobile.fragment;

public class GetIntegralFragment extends BaseFragment {

    public GetIntegralFragment() {
        pageTitle = "积分";
    }
}
