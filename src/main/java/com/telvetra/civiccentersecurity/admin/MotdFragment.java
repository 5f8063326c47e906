/*
 * Shows the message of the day and lets the user edit it in place. Two layouts swap visibility.
 * Edit copies the shown text into the editor, accept sends the edited text to the server and shows
 * it at once, and cancel drops the edit by reloading the text from the server. The text is
 * reloaded on every resume. Both server callbacks return early when the fragment is detached and
 * touch views only on the UI thread.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import org.json.JSONObject;

public class MotdFragment extends Fragment
{
    private TextView mMotdTextView;
    private TextView mMotdEditText;
    /**
     * Only one of the two containers is visible at a time; each button handler shows one and hides
     * the other.
     */
    private View mEditMode;
    private View mReadOnlyMode;
    private Button mEditButton;
    private Button mAcceptButton;
    private Button mCancelButton;

    public MotdFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.motd_editor, container, false);

        mMotdTextView = (TextView) view.findViewById(R.id.message_of_the_day_textview);
        mMotdEditText = (TextView) view.findViewById(R.id.message_of_the_day_edittext);
        mEditMode = view.findViewById(R.id.edit_mode);
        mReadOnlyMode = view.findViewById(R.id.readonly_mode);
        mEditButton = (Button) view.findViewById(R.id.edit_button);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);

        mEditButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Editing starts from the text currently shown, which is the failure string if the
                // last load failed.
                mMotdEditText.setText(mMotdTextView.getText());
                mEditMode.setVisibility(View.VISIBLE);
                mReadOnlyMode.setVisibility(View.GONE);
                mMotdEditText.requestFocus();
            }
        });

        mAcceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The edit text is read here, before the read-only view is updated. The new text
                // is shown without waiting for the reply. If saving fails only a toast appears,
                // and the shown text stays until the next reload.
                setMessageOfTheDay();
                mMotdTextView.setText(mMotdEditText.getText());
                mReadOnlyMode.setVisibility(View.VISIBLE);
                mEditMode.setVisibility(View.GONE);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel restores the server's text, not a local copy. The editor keeps the
                // discarded text until the next edit overwrites it.
                updateMessageOfTheDay();
                mReadOnlyMode.setVisibility(View.VISIBLE);
                mEditMode.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume also replaces text that was shown after a failed save.
        updateMessageOfTheDay();
    }

    private void updateMessageOfTheDay()
    {
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback()
        {
            @Override
            public void onResponse(final boolean success, final String responseText)
            {
                // The response can arrive after the tab is swiped away and the fragment detached.
                // There is then no UI to update.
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
                                // Throwing routes a failed request into the same catch as a bad
                                // reply, so both cases log and show the failure string.
                                throw new Exception();
                            }
                            JSONObject object = new JSONObject(responseText);
                            // get throws if "motd" is missing, which also lands in the catch. Any
                            // other value is shown through toString.
                            mMotdTextView.setText(object.get("motd").toString());
                        }
                        catch (Exception e)
                        {
                            Logger.Error("Failed to update MOTD", e);
                            mMotdTextView.setText(R.string.motd_failure);
                        }
                    }
                });
            }
        };
        Server.GetMotd(callback);
    }

    private void setMessageOfTheDay()
    {
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback()
        {
            @Override
            public void onResponse(final boolean success, final String responseText)
            {
                final Activity activity = getActivity();
                if (activity == null)
                {
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A successful save shows nothing, because the accept handler already
                        // updated the display.
                        if (!success)
                        {
                            Toast.makeText(activity, R.string.motd_failure, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        Server.SetMotd(getContext(), mMotdEditText.getText().toString(), callback);
    }
}
