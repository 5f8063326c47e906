/*
 * Drives each tab of the admin screen against the test server and checks both what the screen
 * shows and what the server holds afterwards. openAdmin saves admin credentials, starts the app
 * and opens the admin menu item. tab moves the ViewPager to a position and finds the child
 * fragment of the wanted class; positions 0 to 5 hold sending, history, message of the day, hours,
 * own password and password reset. The server's state is read straight from its endpoints through
 * call and callAsAdmin. The assertions rely on the seed data: two presets with Evacuate first, All
 * Clear as the newest sent message, and seven days of hours.
 */
package com.telvetra.civiccentersecurity.admin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.AppHarness;
import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.home.OperatingHours;
import com.telvetra.civiccentersecurity.settings.Credentials;
import com.telvetra.civiccentersecurity.settings.SettingsFragment;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdminTest extends AppHarness {

    /**
     * The admin menu item is only expected to be visible when admin credentials are saved before
     * the app starts, so this order matters.
     */
    private AdminFragment openAdmin() {
        saveAdminCredentials();
        startApp();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.admin_menuitem).isVisible());
        clickMenu(R.id.admin_menuitem);
        return (AdminFragment) shownFragment();
    }

    /**
     * Uses no smooth scroll, so the page changes at once. The fragment must match the class
     * exactly. If the pager has not created that page, the test fails with an AssertionError
     * instead of getting null.
     */
    private <T extends Fragment> T tab(AdminFragment admin, int position, Class<T> type) {
        ((ViewPager) admin.getView().findViewById(R.id.admin_viewpager)).setCurrentItem(position, false);
        await();
        for (Fragment fragment : admin.getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No tab " + type);
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private static View row(Fragment fragment, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // works only for rows on screen and otherwise throws a NullPointerException.
        return list(fragment, R.id.message_recyclerview).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fills whichever alert dialog opened last. severityPosition is the spinner index, not the
     * saved value: the tests below save severity 4 for position 3 and severity 2 for position 1.
     */
    private static void fillMessageDialog(String title, String text, boolean vibrate, boolean sound, int severityPosition) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.message_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.message_text)).setText(text);
        ((CheckBox) dialog.findViewById(R.id.vibrate)).setChecked(vibrate);
        ((CheckBox) dialog.findViewById(R.id.sound)).setChecked(sound);
        ((Spinner) dialog.findViewById(R.id.severity_spinner)).setSelection(severityPosition);
    }

    /**
     * Swipes through tabs while the server calls made on the way are still unanswered, so that
     * the tabs left out of reach are removed before the answers arrive.
     */
    private void swipeBeforeTheServerAnswers(AdminFragment admin, int... positions) {
        // idle runs the main-thread work already posted, such as a request a tab starts, but only
        // the await after the last position lets answers arrive, so each swipe lands while the
        // earlier calls are still pending.
        for (int position : positions) {
            shadowOf(getMainLooper()).idle();
            ((ViewPager) admin.getView().findViewById(R.id.admin_viewpager)).setCurrentItem(position, false);
        }
        await();
    }

    private JSONObject lastSent() throws Exception {
        // getLastMessage answers with at most one entry, the newest sent message.
        return new JSONObject(callAsAdmin("getLastMessage.php")).getJSONArray("messages").getJSONObject(0);
    }

    private JSONArray presets() throws Exception {
        return new JSONObject(callAsAdmin("getMessages.php")).getJSONArray("messages");
    }

    @Test
    public void sendMessageSendsATappedPresetAfterConfirming() throws Exception {
        SenderFragment sender = tab(openAdmin(), 0, SenderFragment.class);
        // The two seeded presets.
        assertEquals(2, list(sender, R.id.message_recyclerview).getAdapter().getItemCount());

        // Tapping a preset first asks for confirmation; the positive button sends it.
        click(row(sender, 0));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("Evacuate", lastSent().getString("title"));
    }

    @Test
    public void sendMessageIgnoresTapsOnThePreviewAndReportsARejectedSend() throws Exception {
        SenderFragment sender = tab(openAdmin(), 0, SenderFragment.class);
        click(row(sender, 0));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the confirmation's own content must not open another dialog, so the same dialog
        // is still the latest.
        click(shadowOf(confirmation).getView());
        assertSame(confirmation, ShadowAlertDialog.getLatestAlertDialog());

        // Deleting preset 1 on the server behind the app's back makes the confirmed send fail. The
        // app then shows the generic error, and the newest sent message stays the seeded All
        // Clear.
        callAsAdmin("deleteMessage.php", "message_id", 1);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals("All Clear", lastSent().getString("title"));
    }

    @Test
    public void sendMessageShowsAndEditsAPresetWithoutASeverity() throws Exception {
        SenderFragment sender = tab(openAdmin(), 0, SenderFragment.class);
        // A preset with no severity is put straight into the fragment's list. It is then rebound
        // and awaited, so the row and the edit dialog are built from it.
        sender.mMessages.add(0, new Message(new JSONObject("{\"messageId\": 3, \"title\": \"Drill\", \"message\": \"Practice only.\"}")));
        list(sender, R.id.message_recyclerview).getAdapter().notifyDataSetChanged();
        await();
        assertEquals("Drill", ((TextView) row(sender, 0).findViewById(R.id.message_title)).getText().toString());

        clickMenu(R.id.enter_edit);
        click(row(sender, 0).findViewById(R.id.edit_button));
        assertEquals("Drill", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_title)).getText().toString());
    }

    @Test
    public void answersThatArriveAfterTheirTabIsSwipedAwayAreDropped() throws Exception {
        AdminFragment admin = openAdmin();
        SenderFragment sender = tab(admin, 0, SenderFragment.class);
        // Opens the edit dialog for preset 1 and deletes that preset on the server, so the save
        // started next fails.
        clickMenu(R.id.enter_edit);
        click(row(sender, 0).findViewById(R.id.edit_button));
        callAsAdmin("deleteMessage.php", "message_id", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Swipes to the last tab before the save is answered, so the sending tab is removed first.
        swipeBeforeTheServerAnswers(admin, 5);

        // Reaching tab 3 starts the hours load, and the pager leaves for tab 0 before that load is
        // answered.
        swipeBeforeTheServerAnswers(admin, 3, 0);

        MotdFragment motd = tab(admin, 2, MotdFragment.class);
        // Starts a message-of-the-day save, then leaves the tab before it is answered.
        motd.getView().findViewById(R.id.accept_button).performClick();
        swipeBeforeTheServerAnswers(admin, 0);
        // After all the late answers, the hours tab still lists one row for each of the seven
        // days.
        assertEquals(7, list(tab(admin, 3, AdminOperatingStatusFragment.class), R.id.message_recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void sendMessageMenuSendsACustomMessageAndSavesANewPreset() throws Exception {
        SenderFragment sender = tab(openAdmin(), 0, SenderFragment.class);

        clickMenu(R.id.custom);
        // Spinner position 3 is saved as severity 4, as the check below shows.
        fillMessageDialog("Power outage", "Use the stairs.", true, false, 3);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        JSONObject sent = lastSent();
        assertEquals("Power outage", sent.getString("title"));
        assertEquals("Use the stairs.", sent.getString("message"));
        assertEquals(4, sent.getInt("severity"));
        assertTrue(sent.getBoolean("vibrate"));
        assertFalse(sent.getBoolean("sound"));

        clickMenu(R.id.new_message);
        fillMessageDialog("Shelter", "Stay away from windows.", false, true, 1);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Index 2 because the new preset goes after the two seeded ones.
        JSONObject saved = presets().getJSONObject(2);
        assertEquals("Shelter", saved.getString("title"));
        assertEquals(2, saved.getInt("severity"));
        assertFalse(saved.getBoolean("vibrate"));
        assertTrue(saved.getBoolean("sound"));
        // The sending tab's list refreshes to include the new preset.
        assertEquals(3, list(sender, R.id.message_recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void sendMessageEditModeEditsAndDeletesPresets() throws Exception {
        SenderFragment sender = tab(openAdmin(), 0, SenderFragment.class);
        clickMenu(R.id.enter_edit);
        // Edit mode shows each row's edit and delete bar.
        assertEquals(View.VISIBLE, row(sender, 0).findViewById(R.id.admin_bar).getVisibility());

        click(row(sender, 0).findViewById(R.id.edit_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Evacuate", ((EditText) dialog.findViewById(R.id.message_title)).getText().toString());
        // The seeded Evacuate preset opens at spinner position 0 with sound checked.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.severity_spinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) dialog.findViewById(R.id.sound)).isChecked());
        fillMessageDialog("Evacuate now", "Leave by the east exit.", true, true, 2);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        JSONObject edited = presets().getJSONObject(0);
        assertEquals("Evacuate now", edited.getString("title"));
        // The edited preset keeps messageId 1, so the edit replaced it rather than adding a new
        // one.
        assertEquals(1, edited.getInt("messageId"));
        assertEquals(3, edited.getInt("severity"));

        // Row 1 is the second seeded preset; once the delete is confirmed, both the server and the
        // list are down to one.
        click(row(sender, 1).findViewById(R.id.delete_button));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, presets().length());
        assertEquals(1, list(sender, R.id.message_recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void messageHistoryListsTheMessagesSentNewestFirst() throws Exception {
        // Sends preset 1 before the app starts, so history holds it first and the seeded message
        // second.
        callAsAdmin("send.php", "message_type", 0, "message", 1);
        SummaryFragment history = tab(openAdmin(), 1, SummaryFragment.class);

        assertEquals(2, list(history, R.id.message_recyclerview).getAdapter().getItemCount());
        assertEquals("Evacuate", ((TextView) row(history, 0).findViewById(R.id.message_title)).getText().toString());
    }

    @Test
    public void messageOfTheDayIsEditedAcceptedAndCancelled() throws Exception {
        MotdFragment motd = tab(openAdmin(), 2, MotdFragment.class);
        View view = motd.getView();
        TextView shown = (TextView) view.findViewById(R.id.message_of_the_day_textview);
        EditText editor = (EditText) view.findViewById(R.id.message_of_the_day_edittext);
        assertTrue(shown.getText().toString().startsWith("Welcome to the Civic Center."));

        click(view.findViewById(R.id.edit_button));
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_mode).getVisibility());
        editor.setText("Front desk moved to room 101.");
        click(view.findViewById(R.id.accept_button));
        // The accepted text is read back through getMotd, which needs no credentials.
        assertEquals("Front desk moved to room 101.", new JSONObject(call("getMotd.php")).getString("motd"));

        click(view.findViewById(R.id.edit_button));
        editor.setText("Draft");
        // Cancel drops the draft, keeps the saved text and goes back to read-only mode.
        click(view.findViewById(R.id.cancel_button));
        assertEquals("Front desk moved to room 101.", shown.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.readonly_mode).getVisibility());
    }

    @Test
    public void hoursOfOperationAreSetWithATimePicker() throws Exception {
        AdminOperatingStatusFragment hours = tab(openAdmin(), 3, AdminOperatingStatusFragment.class);
        // Row 1 is Monday, so rows start at Sunday, matching Calendar's day numbering.
        View monday = row(hours, 1);
        assertEquals("Monday", ((TextView) monday.findViewById(R.id.day_label)).getText().toString());

        click(monday.findViewById(R.id.open_button));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await();

        JSONObject saved = new JSONObject(call("getHours.php")).getJSONArray("hours").getJSONObject(1);
        // openTime comes back as epoch seconds; the deprecated getHours reads it in the default
        // time zone, so this checks a local 9:30.
        Date open = new Date(saved.getLong("openTime") * 1000);
        assertEquals(9, open.getHours());
        assertEquals(30, open.getMinutes());
        assertEquals("9:30 AM", ((TextView) row(hours, 1).findViewById(R.id.open_button)).getText().toString());
    }

    @Test
    public void hoursOfADayWithoutTimesAreSetWithATimePicker() throws Exception {
        AdminOperatingStatusFragment hours = tab(openAdmin(), 3, AdminOperatingStatusFragment.class);
        // Monday's entry is replaced with one holding only dayId 2, Calendar's Monday, so both
        // pickers must work on a day with no times yet.
        hours.mHours.set(1, new OperatingHours(new JSONObject("{\"dayId\": 2}")));
        hours.mAdapter.notifyDataSetChanged();
        await();

        // Sets the opening time to 7:00 and then the closing time to 15:00, each with its own
        // picker and its own save.
        for (int button : new int[] {R.id.open_button, R.id.close_button}) {
            click(row(hours, 1).findViewById(button));
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(button == R.id.open_button ? 7 : 15, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await();
        }
        JSONObject saved = new JSONObject(call("getHours.php")).getJSONArray("hours").getJSONObject(1);
        assertEquals(7, new Date(saved.getLong("openTime") * 1000).getHours());
        assertEquals(15, new Date(saved.getLong("closeTime") * 1000).getHours());
    }

    @Test
    public void accountSettingsChangeTheOwnPasswordOnlyWhenConfirmed() throws Exception {
        AdminChangePasswordFragment account = tab(openAdmin(), 4, AdminChangePasswordFragment.class);
        View view = account.getView();
        EditText current = (EditText) view.findViewById(R.id.current_password_edittext);
        EditText changed = (EditText) view.findViewById(R.id.new_password_edittext);
        EditText confirm = (EditText) view.findViewById(R.id.confirm_password_edittext);
        View change = view.findViewById(R.id.change_button);

        // The change button is disabled while the current password is wrong, even when the new
        // password and its confirmation match.
        current.setText("wrong");
        changed.setText("secret7");
        confirm.setText("secret7");
        assertFalse(change.isEnabled());
        current.setText(ADMIN_PASSWORD);
        assertTrue(change.isEnabled());
        // A confirmation that differs from the new password, or an empty new password, disables it
        // again.
        confirm.setText("secret8");
        assertFalse(change.isEnabled());
        changed.setText("");
        confirm.setText("");
        assertFalse(change.isEnabled());

        changed.setText("secret7");
        confirm.setText("secret7");
        click(change);
        // The server now accepts the new password. The saved password is cleared, and the app
        // moves to the settings screen.
        assertEquals("1", call("isAdmin.php", "email", ADMIN_EMAIL, "password", "secret7"));
        assertEquals("", Credentials.getPassword(activity));
        assertTrue(shownFragment() instanceof SettingsFragment);
    }

    @Test
    public void resetPasswordSetsAndShowsARandomPassword() throws Exception {
        AdminResetPasswordFragment reset = tab(openAdmin(), 5, AdminResetPasswordFragment.class);
        View adminRow = list(reset, R.id.recyclerview).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(ADMIN_EMAIL, ((TextView) adminRow.findViewById(R.id.admin_textview)).getText().toString());

        click(adminRow);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The shown text is "New Password: " and then six characters from letters and the digits 2
        // to 9.
        assertTrue(shown.matches("New Password: [a-zA-Z2-9]{6}"));
        // substring(14) drops the 14-character "New Password: " prefix, leaving the password that
        // the server must now accept.
        assertEquals("1", call("isAdmin.php", "email", ADMIN_EMAIL, "password", shown.substring(14)));
    }
}
