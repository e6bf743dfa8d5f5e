/*
 * Keeps exactly one fragment from the list visible, the one matching the checked RadioGroup child.
 * onCheckedChanged finds the position of the checked button. showTab then adds that fragment to
 * the container on first use, shows it, and hides every other fragment already added, all in one
 * transaction. Button positions and list positions must line up, so the group's children and the
 * fragments list need the same order.
 */
package com.xr.mobile.activity.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xr.mobile.fragment.BaseFragment;

import java.util.List;

/**
 * 底部 RadioGroup 切换 Fragment：选中第几个按钮即显示第几个 Fragment，其余隐藏
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final FragmentActivity fragmentActivity;
    private final List<BaseFragment> fragments;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragments,
                              int fragmentContentId, RadioGroup rgs, int index) {
        this.fragmentActivity = fragmentActivity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        // The listener is attached before the start button is checked, so setChecked fires
        // onCheckedChanged and the fragment at index appears at once.
        rgs.setOnCheckedChangeListener(this);
        ((RadioButton) rgs.getChildAt(index)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            // Matching by view id turns checkedId into a child position; for example, the third
            // button gives index 2 and shows fragments.get(2).
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
            }
        }
    }

    private void showTab(int index) {
        FragmentManager manager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if (i == index) {
                // Fragments are added lazily and then kept, so hidden tabs keep their views and
                // state instead of being rebuilt.
                if (!fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        ft.commit();
        // Executes the commit immediately, so the shown fragment is already attached when the
        // extra listener runs after showTab.
        manager.executePendingTransactions();
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * 切换标签后的额外处理
     */
    public class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }
    }
}
