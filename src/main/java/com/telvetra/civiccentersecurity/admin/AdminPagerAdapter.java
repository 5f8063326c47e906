/*
 * Supplies the six tabs of the admin screen to a view pager, giving each position a fragment and a
 * title. Both getItem and getPageTitle switch on the same TabOrder constants, so a position gets a
 * matching page and label. A position outside 0 to 5 gets a BlankFragment and the title "Error".
 */
package com.telvetra.civiccentersecurity.admin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class AdminPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Tab positions. Adding a tab means adding a constant here, adding a case to both switches and
     * raising the count in getCount.
     */
    private static class TabOrder
    {
        public static final int SEND_MESSAGE = 0;
        public static final int MESSAGE_HISTORY = 1;
        public static final int MOTD = 2;
        public static final int OPERATING_HOURS = 3;
        public static final int CHANGE_PASSWORD = 4;
        public static final int RESET_PASSWORD = 5;
    }

    public AdminPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int i)
    {
        // A new fragment instance is created each time the pager asks for one.
        switch (i)
        {
            case TabOrder.SEND_MESSAGE:
                return new SenderFragment();
            case TabOrder.MESSAGE_HISTORY:
                return new SummaryFragment();
            case TabOrder.MOTD:
                return new MotdFragment();
            case TabOrder.OPERATING_HOURS:
                return new AdminOperatingStatusFragment();
            case TabOrder.CHANGE_PASSWORD:
                return new AdminChangePasswordFragment();
            case TabOrder.RESET_PASSWORD:
                return new AdminResetPasswordFragment();
        }
        return new BlankFragment();
    }

    @Override
    public int getCount()
    {
        // Must equal the number of TabOrder constants. For example, a count of 7 would show a
        // seventh page that is a BlankFragment titled "Error".
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case TabOrder.SEND_MESSAGE:
            {
                return "Send Message";
            }
            case TabOrder.MESSAGE_HISTORY:
            {
                return "Message History";
            }
            case TabOrder.MOTD:
            {
                return "Message of the Day";
            }
            case TabOrder.OPERATING_HOURS:
            {
                return "Hours of Operation";
            }
            case TabOrder.CHANGE_PASSWORD:
            {
                return "Account Settings";
            }
            case TabOrder.RESET_PASSWORD:
            {
                return "Reset Admin's Password";
            }
            default:
            {
                return "Error";
            }
        }
    }
}
