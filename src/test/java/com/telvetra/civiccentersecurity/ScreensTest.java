/*
 * Walks the other screens through the menu. The two directories load the server's pages and inject
 * a script after each load. Info shows the severity legend and leads to bug reports, which ignore
 * blank text. About links to the site. Settings saves only changed credentials and rechecks the
 * Admin entry. Screen views and errors reach the logs.
 */
package com.telvetra.civiccentersecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.home.HomeFragment;
import com.telvetra.civiccentersecurity.settings.Credentials;
import com.telvetra.civiccentersecurity.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ScreensTest extends AppHarness {

    @Test
    public void directoriesShowTheServersPageAndRunItsScriptAfterEachLoad() {
        startApp();
        int[] menuItems = {R.id.city_directory_menuitem, R.id.county_directory_menuitem};
        String[] pages = {"directory_city.html", "directory_county.html"};
        for (int i = 0; i < menuItems.length; i++) {
            clickMenu(menuItems[i]);
            assertTrue(shownFragment() instanceof DirectoryFragment);
            WebView webView = (WebView) activity.findViewById(R.id.directory_webview);
            // Each directory loads its own page from the server's address.
            assertEquals(server.getAddress() + pages[i], shadowOf(webView).getLastLoadedUrl());

            // The load finish is fired by hand, and the injected script then shows as the last URL
            // loaded.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, server.getAddress() + pages[i]);
            String script = shadowOf(webView).getLastLoadedUrl();
            assertTrue(script.startsWith("javascript:"));
            assertTrue(script.contains("document.body.style.fontSize = '18px';"));
            // The script arrives as one javascript: URL, so this also checks that its comment
            // lines were stripped.
            assertFalse(script.contains("// Runs after"));
        }
    }

    @Test
    public void infoShowsTheLegendAndOpensBugReport() {
        startApp();
        clickMenu(R.id.info_menuitem);

        View red = activity.findViewById(R.id.red_alert);
        // The red legend row uses severity 1's red accent.
        assertEquals(activity.getString(R.string.legend_message_4a),
                ((TextView) red.findViewById(R.id.message_title)).getText().toString());
        assertEquals(activity.getString(R.string.legend_message_4b),
                ((TextView) red.findViewById(R.id.message_text)).getText().toString());
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark),
                ((ColorDrawable) red.findViewById(R.id.accent).getBackground()).getColor());

        click(R.id.bug_report_button);
        assertTrue(shownFragment() instanceof BugReportFragment);
    }

    @Test
    public void bugReportLogsNonEmptyTextAndIgnoresEmptyText() {
        startApp();
        clickMenu(R.id.info_menuitem);
        click(R.id.bug_report_button);

        ((EditText) activity.findViewById(R.id.bug_edittext)).setText("   ");
        // Whitespace-only text counts as empty, and submit leaves the screen where it is.
        click(R.id.submit_button);
        assertTrue(shownFragment() instanceof BugReportFragment);

        ((EditText) activity.findViewById(R.id.bug_edittext)).setText("Map is wrong");
        // Non-empty text is logged at error level with a prefix, and the app returns to Home.
        click(R.id.submit_button);
        assertTrue(shownFragment() instanceof HomeFragment);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.type == Log.ERROR && "Bug Submission - Map is wrong".equals(log.msg)));
    }

    @Test
    public void aboutLogoOpensTheSheriffSite() {
        startApp();
        clickMenu(R.id.about_menuitem);

        click(R.id.vcso_logo);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.footer_url), intent.getDataString());
    }

    @Test
    public void settingsSaveOnlyChangesAndRecheckTheAdminEntry() {
        startApp();
        clickMenu(R.id.settings_menuitem);
        assertTrue(shownFragment() instanceof SettingsFragment);
        View save = activity.findViewById(R.id.save_button);
        EditText email = (EditText) activity.findViewById(R.id.email_edittext);
        EditText password = (EditText) activity.findViewById(R.id.password_edittext);
        // Save starts disabled with nothing changed, and the Admin item is hidden because no
        // credentials are stored.
        assertFalse(save.isEnabled());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.admin_menuitem).isVisible());

        email.setText(ADMIN_EMAIL);
        password.setText(ADMIN_PASSWORD);
        assertTrue(save.isEnabled());
        click(R.id.save_button);

        // After saving, the fields match the stored values again, so Save is disabled. The new
        // credentials also trigger the admin check, which reveals the item.
        assertFalse(save.isEnabled());
        assertEquals(ADMIN_EMAIL, Credentials.getEmail(activity));
        assertEquals(ADMIN_PASSWORD, Credentials.getPassword(activity));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.admin_menuitem).isVisible());

        // Save follows whether the fields differ from what is stored: a change enables it, and
        // changing back disables it.
        password.setText("other");
        assertTrue(save.isEnabled());
        password.setText(ADMIN_PASSWORD);
        assertFalse(save.isEnabled());
    }

    @Test
    public void screenViewsAndErrorsReachTheCrashReporterLog() {
        startApp();
        clickMenu(R.id.info_menuitem);
        // Expected to write an error log and also an exception carrying the same text under a
        // second tag.
        Logger.Error("Something failed");

        // Screen views are logged under one reporter tag with the screen's name, so both Home and
        // Info appear.
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("Home Screen")));
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("Info Screen")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.type == Log.ERROR && "Something failed".equals(log.msg)));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(
                log -> log.throwable != null && "Something failed".equals(log.throwable.getMessage())));
    }
}
