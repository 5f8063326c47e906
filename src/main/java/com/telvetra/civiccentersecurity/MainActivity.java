/*
 * Hosts every screen in one fragment container, starting on Home and swapping screens in from the
 * options menu; each swap goes on the back stack, so Back returns to the screen before. In
 * onCreate it registers a local receiver that forwards pushed messages to the Home card, asks the
 * server whether the saved credentials are an admin's, and registers the push token on a
 * background thread. The admin answer lands in mIsAdmin on the UI thread and is read when the menu
 * is prepared, so the Admin entry changes only after invalidateOptionsMenu runs.
 */
package com.telvetra.civiccentersecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.iid.InstanceID;
import com.telvetra.civiccentersecurity.admin.AdminFragment;
import com.telvetra.civiccentersecurity.home.HomeFragment;
import com.telvetra.civiccentersecurity.home.OperatingStatusFragment;
import com.telvetra.civiccentersecurity.settings.SettingsFragment;

import java.util.Date;

/**
 * The app's start: hosts every screen in one container and offers them through the options menu.
 */
public class MainActivity extends FragmentActivity
{
    // The push service's scope for message tokens
    private static final String TOKEN_SCOPE = "GCM";

    /**
     * Written only on the UI thread from the server's admin answer. It is false until that answer
     * arrives, so the Admin item starts hidden.
     */
    private boolean mIsAdmin;

    /**
     * Hands a pushed message (sent by GcmListenerService) to the Home card, when Home is shown.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the fragment now in the container is checked. If another screen is shown, the
            // message is dropped rather than kept for Home.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The time stamp is the moment of receipt, not one carried by the push, and the
            // severity is null.
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).updateLastMessageCard(new Message(
                        intent.getStringExtra(GcmListenerService.INTENT_TITLE),
                        intent.getStringExtra(GcmListenerService.INTENT_MESSAGE), new Date(), null));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // On a recreation the fragment manager restores the shown screen itself. Adding Home again
        // would put a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HomeFragment(), HomeFragment.TAG)
                    .commit();
        }

        // Only local broadcasts with this action reach the receiver. It stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("notificationUpdate"));

        updateAdminPanelVisibility();
        registerWithServer();
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate, so a destroyed activity is no longer handed
        // messages.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    /**
     * Registers this install's push token with the server. Register does network I/O, so it runs
     * off the UI thread.
     */
    private void registerWithServer() {
        // The id and the InstanceID are read on the UI thread. The token fetch, which can block,
        // waits until run.
        final String phoneId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final InstanceID instanceID = InstanceID.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Server.Register(phoneId, instanceID.getId(), instanceID.getToken(getPackageName(), TOKEN_SCOPE));
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The null check covers a menu without the item. Its visibility is reset from mIsAdmin
        // each time the menu is prepared.
        MenuItem adminItem = menu.findItem(R.id.admin_menuitem);
        if (adminItem != null) {
            adminItem.setVisible(mIsAdmin);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens the chosen screen. Other items, such as the site links, are left to the fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, which ends dispatch. Anything else goes to super and from
        // there to fragments with their own items, such as the site links.
        switch (item.getItemId()) {
            case R.id.home_menuitem:
                pushHomeFragment();
                return true;
            case R.id.hours_menuitem:
                pushOperatingStatusFragment();
                return true;
            case R.id.city_directory_menuitem:
                // Both directory items use one fragment type and differ only in the server page
                // given to NewInstance.
                pushFragment(DirectoryFragment.NewInstance(Server.CITY_DIRECTORY), null);
                return true;
            case R.id.county_directory_menuitem:
                pushFragment(DirectoryFragment.NewInstance(Server.COUNTY_DIRECTORY), null);
                return true;
            case R.id.info_menuitem:
                pushInfoFragment();
                return true;
            case R.id.about_menuitem:
                pushFragment(new AboutFragment(), null);
                return true;
            case R.id.settings_menuitem:
                navigateToSettings();
                return true;
            case R.id.admin_menuitem:
                // Only Admin and Home are pushed with a tag, so only they can be looked up by tag.
                pushFragment(new AdminFragment(), AdminFragment.TAG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pushes a new Home instead of popping back, so Home can appear more than once on the back
     * stack.
     */
    public void pushHomeFragment() {
        pushFragment(new HomeFragment(), HomeFragment.TAG);
    }

    public void pushInfoFragment() {
        pushFragment(new InfoFragment(), null);
    }

    public void pushBugReportFragment() {
        pushFragment(new BugReportFragment(), null);
    }

    public void pushOperatingStatusFragment() {
        pushFragment(new OperatingStatusFragment(), null);
    }

    public void navigateToSettings() {
        pushFragment(new SettingsFragment(), null);
    }

    /**
     * Asks the server whether the stored credentials are an admin's, and shows the Admin entry
     * only when it answers 1.
     */
    public void updateAdminPanelVisibility() {
        // The callback is not assumed to run on the UI thread, so the state change and the menu
        // refresh are posted there.
        Server.IsAdmin(this, new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call or any answer other than exactly "1" hides the entry: "0",
                        // "true" and null all give false.
                        mIsAdmin = success && "1".equals(response);
                        // Makes onPrepareOptionsMenu run again so the new value shows.
                        invalidateOptionsMenu();
                    }
                });
            }
        });
    }

    /**
     * Replace removes the current screen's fragment. Adding the transaction to the back stack lets
     * Back undo it.
     */
    private void pushFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
