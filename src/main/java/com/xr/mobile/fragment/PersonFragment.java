/*
 * Tab page showing only its title, rendered by BaseFragment from pageTitle.
 */
package com.xr.mobile.fragment;

public class PersonFragment extends BaseFragment {

    public PersonFragment() {
        pageTitle = "个人中心";
    }
}
