/*
 * Extends the message summary tab with sending, editing and creating messages.
 * populateMessageCards clears the inherited mMessages and asks the server for them, and
 * mGetMsgsCallback refills the list and notifies the SenderRowAdapter made in getAdapter. The
 * options menu switches the adapter's edit mode or opens a message dialog built by showEditDialog,
 * and editMessage opens the same dialog filled from a given message. Each dialog's view is kept in
 * a field so its button listener can read the fields back through getMessageFromEditDialog. Saving
 * an edited or new message reports through mSaveMsgCallback and then reloads the list.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SenderFragment extends SummaryFragment
{
    private SenderRowAdapter mAdapter;
    private MenuItem mEnterEditMenuItem;
    private MenuItem mExitEditMenuItem;
    /**
     * Id of the message last opened by editMessage, read by the edit dialog's save listener when
     * the user presses save.
     */
    private int mEditMessageId;
    /**
     * Content views of the three dialogs, kept so their listeners can read the fields at click
     * time. Opening another dialog of the same kind replaces the stored view.
     */
    private View mEditMessageView;
    private View mSendCustomMessageView;
    private View mNewMessageView;

    /**
     * Appends each message from the reply's "messages" array to mMessages and relies on
     * populateMessageCards to have cleared it first. On a failed request or a bad reply, one
     * placeholder "Error" message is added after any messages parsed before the error. The adapter
     * is notified either way.
     */
    private final UrlHelper.UrlCallback mGetMsgsCallback = new UrlHelper.UrlCallback()
    {
        @Override
        public void onResponse(final boolean success, final String responseText)
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (!success)
                        {
                            throw new Exception("Failed to retrieve last messages.");
                        }
                        JSONArray array = new JSONObject(responseText).getJSONArray("messages");
                        for (int i = 0; i < array.length(); i++)
                        {
                            Message msg = new Message((JSONObject) array.get(i));
                            mMessages.add(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.Error("Failed to obtain last message from server.", e);
                        mMessages.add(new Message("Error", "Failed to obtain last messages.", null, 0));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private final UrlHelper.UrlCallback mSaveMsgCallback = new UrlHelper.UrlCallback()
    {
        @Override
        public void onResponse(boolean success, String responseText)
        {
            // A save counts as successful only if the server replies with exactly "1". Any other
            // reply is only logged, the text only while the fragment is attached.
            if (!success || !responseText.equals("1"))
            {
                Logger.Error("Failed to save message to server.");
                if (getContext() != null)
                {
                    Log.e("SERVER COMM", getContext().getString(R.string.generic_error));
                }
            }
        }
    };

    private final DialogInterface.OnClickListener mSendCustomMessageOnClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                // The message is sent straight away with no callback and is not added to the list.
                Message previewMessage = getMessageFromEditDialog(mSendCustomMessageView);
                Server.SendMessage(getContext(), previewMessage, null);
            }
        }
    };

    private final DialogInterface.OnClickListener mEditMessageOnClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                Message editedMessage = getMessageFromEditDialog(mEditMessageView);
                // The reload is requested right after the save request, not from the save
                // callback.
                Server.SaveMessage(getContext(), mEditMessageId, editedMessage, mSaveMsgCallback);
                populateMessageCards();
            }
        }
    };

    private final DialogInterface.OnClickListener mNewMessageOnClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                Message newMessage = getMessageFromEditDialog(mNewMessageView);
                // An id of -1 saves the message as a new one
                Server.SaveMessage(getContext(), -1, newMessage, mSaveMsgCallback);
                populateMessageCards();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the fragment's send_menu items would not be added to the activity's menu.
        setHasOptionsMenu(true);
    }

    /**
     * Invalidating here makes the activity rebuild its options menu once this fragment pauses.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void populateMessageCards()
    {
        // Clearing first means the list stays empty until the reply arrives, since the callback
        // only appends.
        mMessages.clear();
        Server.GetMessages(getContext(), mGetMsgsCallback);
    }

    @Override
    public RecyclerView.Adapter getAdapter()
    {
        // A new adapter replaces the field on every call, so mAdapter is the one most recently
        // handed out.
        mAdapter = new SenderRowAdapter(this, mMessages, getActivity());
        return mAdapter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.send_menu, menu);
        mEnterEditMenuItem = menu.findItem(R.id.enter_edit);
        mExitEditMenuItem = menu.findItem(R.id.exit_edit);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // updateOptionsMenu needs the items found in onCreateOptionsMenu and the adapter from
        // getAdapter.
        super.onPrepareOptionsMenu(menu);

        updateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Switching edit mode updates which of the two menu items is visible and rebinds every
            // row so the adapter can reflect the new mode.
            case R.id.enter_edit:
            {
                mAdapter.setEditMode(true);
                updateOptionsMenu();
                mAdapter.notifyDataSetChanged();
            }
            return true;
            case R.id.exit_edit:
            {
                mAdapter.setEditMode(false);
                updateOptionsMenu();
                mAdapter.notifyDataSetChanged();
            }
            return true;
            // Both dialogs share the custom_message title but differ in button and listener: the
            // custom one sends, the new one saves.
            case R.id.custom:
            {
                mSendCustomMessageView = showEditDialog(R.string.custom_message, R.string.dialog_send, R.string.dialog_cancel, mSendCustomMessageOnClickListener);
            }
            return true;
            case R.id.new_message:
            {
                mNewMessageView = showEditDialog(R.string.custom_message, R.string.dialog_save, R.string.dialog_cancel, mNewMessageOnClickListener);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateOptionsMenu()
    {
        // Exactly one of the two items is visible, the opposite of the adapter's current mode.
        mEnterEditMenuItem.setVisible(!mAdapter.isInEditMode());
        mExitEditMenuItem.setVisible(mAdapter.isInEditMode());
    }

    /**
     * Opens the edit dialog filled from the given message; its save listener stores the result
     * under that message's id.
     */
    public void editMessage(Message message)
    {
        // showEditDialog returns the dialog's view, which is filled in below after the dialog is
        // shown. This all runs on the UI thread before any tap can be handled.
        mEditMessageView = showEditDialog(R.string.edit_message, R.string.dialog_save, R.string.dialog_cancel, mEditMessageOnClickListener);
        // The id is remembered for the save listener. The fields below are filled from the
        // message. Severity 1–4 maps to spinner position 0–3; for example, severity 3 selects
        // position 2. Without a severity the spinner stays at its first position.
        mEditMessageId = message.getId();
        ((EditText) mEditMessageView.findViewById(R.id.message_title)).setText(message.getTitle());
        ((EditText) mEditMessageView.findViewById(R.id.message_text)).setText(message.getMessage());
        ((CheckBox) mEditMessageView.findViewById(R.id.vibrate)).setChecked(message.hasVibrate());
        ((CheckBox) mEditMessageView.findViewById(R.id.sound)).setChecked(message.hasSound());
        if (message.getSeverity() != null)
        {
            ((Spinner) mEditMessageView.findViewById(R.id.severity_spinner)).setSelection(message.getSeverity().intValue() - 1);
        }
    }

    @NonNull
    private View showEditDialog(int title_str, int positive_btn_str, int negative_btn_str, DialogInterface.OnClickListener listener)
    {
        // Inflated without a parent because the dialog takes it as its content view. The same view
        // is returned so the caller can fill or read it.
        final View mockMessageView = LayoutInflater.from(getContext()).inflate(R.layout.summary_row_edit, null, false);
        ((Spinner) mockMessageView.findViewById(R.id.severity_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Tint the accent to match the selected severity
                int colorRes;
                // Position 0 to 3 is severity 1 to 4, as in getMessageFromEditDialog. For example,
                // position 1 is severity 2 and tints green, while any other position tints purple.
                switch (position + 1)
                {
                    case 1:
                    {
                        colorRes = android.R.color.holo_red_dark;
                    }
                    break;
                    case 2:
                    {
                        colorRes = android.R.color.holo_green_dark;
                    }
                    break;
                    case 3:
                    {
                        colorRes = android.R.color.holo_blue_dark;
                    }
                    break;
                    case 4:
                    {
                        colorRes = R.color.yellow_alert;
                    }
                    break;
                    default:
                    {
                        colorRes = android.R.color.holo_purple;
                    }
                    break;
                }
                mockMessageView.findViewById(R.id.accent).setBackgroundColor(getResources().getColor(colorRes));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title_str);

        dialog.setMessage("Enter the message title and body text below.");

        dialog.setView(mockMessageView);
        // One listener serves both buttons, so each listener acts only on BUTTON_POSITIVE.
        dialog.setNegativeButton(negative_btn_str, listener);
        dialog.setPositiveButton(positive_btn_str, listener);
        dialog.show();

        return mockMessageView;
    }

    /**
     * Reads the fields as they are when called; the listeners call it when a button is pressed.
     */
    public Message getMessageFromEditDialog(View view)
    {
        String title = ((EditText) view.findViewById(R.id.message_title)).getText().toString();
        String text = ((EditText) view.findViewById(R.id.message_text)).getText().toString();
        boolean vibrate = ((CheckBox) view.findViewById(R.id.vibrate)).isChecked();
        boolean sound = ((CheckBox) view.findViewById(R.id.sound)).isChecked();
        // A spinner with nothing selected reports -1. That value, like any position past 3, falls
        // to the default and gives severity 0.
        int severitySelectedItem = ((Spinner) view.findViewById(R.id.severity_spinner)).getSelectedItemPosition();
        int severity;
        switch (severitySelectedItem)
        {
            case 0:
                severity = 1;
                break;
            case 1:
                severity = 2;
                break;
            case 2:
                severity = 3;
                break;
            case 3:
                severity = 4;
                break;
            default:
                severity = 0;
                break;
        }
        return new Message(title, text, vibrate, sound, severity);
    }
}
