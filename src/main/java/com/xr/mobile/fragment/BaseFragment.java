/*
 * Builds fragment pages from the same activity_base frame as BaseActivity, with the back button
 * hidden for tab pages. The default onCreateView inserts fragment_page with the bar shown and
 * writes pageTitle, which subclasses set in their constructors.
 */
package com.xr.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xr.mobile.university.R;

/**
 * 带标题栏的页面；没有自己内容的页面只显示标题 pageTitle
 */
public class BaseFragment extends Fragment {

    protected String pageTitle;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getViews(inflater, R.layout.fragment_page, container, true);
        setTitle(pageTitle);
        return view;
    }

    /**
     * 将 layout 放在标题栏下方，showTitle 决定是否显示标题栏
     */
    protected View getViews(LayoutInflater inflater, int layout, ViewGroup container, boolean showTitle) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.activity_base, container, false);
        inflater.inflate(layout, (ViewGroup) view.findViewById(R.id.base_content));
        view.findViewById(R.id.base_back).setVisibility(View.GONE);
        view.findViewById(R.id.base_title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        title = (TextView) view.findViewById(R.id.base_title);
        return view;
    }

    protected void setTitle(String text) {
        // Works only after getViews has run, since title is assigned there.
        title.setText(text);
    }
}
