/*
 * Shows the admin pages in a swipeable ViewPager whose pages come from AdminPagerAdapter.
 */
package com.telvetra.civiccentersecurity.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.civiccentersecurity.BaseFragment;
import com.telvetra.civiccentersecurity.R;

/**
 * This is a UI that can be used by admins, with its pages shown in a view pager.
 */
public class AdminFragment extends BaseFragment {
    public static final String TAG = "com.telvetra.civiccentersecurity.admin.AdminFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.admin, container, false);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.admin_viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one, so they follow this fragment's lifecycle.
        viewPager.setAdapter(new AdminPagerAdapter(getChildFragmentManager()));

        return root;
    }

    @Override
    protected String getScreenName() {
        // This label is returned through BaseFragment's getScreenName hook.
        return "Admin Screen";
    }
}
