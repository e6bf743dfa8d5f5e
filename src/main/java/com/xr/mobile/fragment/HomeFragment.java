/*
 * Title-only tab page whose text BaseFragment displays from pageTitle.
 */
package com.xr.mobile.fragment;

public class HomeFragment extends BaseFragment {

    public HomeFragment() {
        pageTitle = "首页";
    }
}
