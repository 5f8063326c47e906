package com.telvetra.civiccentersecurity.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetra.civiccentersecurity.BaseFragment;
import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.MainActivity;
import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;
import com.telvetra.civiccentersecurity.admin.SummaryRowAdapter;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Home screen: shows the operating status, the message of the day and the latest message. Its
 * icons, footer and menu open the sheriff, county and city sites, each only after a yes/no prompt.
 */
public class HomeFragment extends BaseFragment
{
    /**
     * Request code for the CALL_PHONE permission. onRequestPermissionsResult places the call only
     * when the result carries this code.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 200;

    // Logging
    public static final String TAG = HomeFragment.class.getName();

    private View mEmergencyView;
    private TextView mOperatingStatusTextView;
    private TextView mMotdTextView;
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private TextView mTimeStampTextView;
    private View mMessageCardView;
    private ImageView mSheriffIcon;
    private ImageView mCountyIcon;
    private ImageView mCityIcon;
    private View mAccentView;

    private SummaryRowAdapter mSummaryRowAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home, container, false);

        // Get the referenced UI controls
        mEmergencyView = view.findViewById(R.id.emergency_alert);
        mOperatingStatusTextView = (TextView) view.findViewById(R.id.operating_status);
        mMotdTextView = (TextView) view.findViewById(R.id.message_of_the_day);
        mMessageCardView = view.findViewById(R.id.summary_row);
        // The accent, title, text and time stamp views are looked up inside the message card, so
        // the card layout must contain these ids.
        mAccentView = mMessageCardView.findViewById(R.id.accent);
        mTitleTextView = (TextView) mMessageCardView.findViewById(R.id.message_title);
        mMessageTextView = (TextView) mMessageCardView.findViewById(R.id.message_text);
        mTimeStampTextView = (TextView) mMessageCardView.findViewById(R.id.message_time_stamp);
        mSheriffIcon = (ImageView) view.findViewById(R.id.sheriff_icon);
        mCountyIcon = (ImageView) view.findViewById(R.id.county_icon);
        mCityIcon = (ImageView) view.findViewById(R.id.city_icon);

        // Set event handlers
        mSheriffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationPrompt(R.string.footer_dialog_message, getString(R.string.footer_url));
            }
        });

        mCountyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationPrompt(R.string.county_dialog_message, getString(R.string.county_url));
            }
        });

        mCityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationPrompt(R.string.city_dialog_message, getString(R.string.city_url));
            }
        });

        // The default card click opens the info screen. updateLastMessageCard replaces this
        // listener when a message carries a link, and puts it back when one does not.
        mMessageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).pushInfoFragment();
            }
        });

        view.findViewById(R.id.hours_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).pushOperatingStatusFragment();
            }
        });

        // Set the click listener for the footer
        view.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationPrompt(R.string.footer_dialog_message, getString(R.string.footer_url));
            }
        });

        // Handle clicks on the emergency icon
        mEmergencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a confirmation prompt
                showConfirmationPromptForCall(R.string.emergency_call_message);
            }
        });

        return view;
    }

    /**
     * Places the emergency call once the CALL_PHONE request made by makeEmergencyCall is granted.
     * A call is placed for each granted entry; only one permission is requested, so at most one
     * call follows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Call the super class
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Examine the request code and the grant results
        for (int index = 0; index < grantResults.length; index++) {
            // Check the request code and whether the permission was granted
            if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                makeEmergencyCall();
            }
        }
    }

    /**
     * Dials the emergency number directly with ACTION_CALL. Without the CALL_PHONE permission
     * startActivity throws SecurityException, so the user is told and the permission is requested.
     * The call is then retried from onRequestPermissionsResult.
     */
    private void makeEmergencyCall() {
        // Attempt to call for help.
        try {
            // Send the intent that will dial
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + getContext().getString(R.string.emergency_number)));
            getContext().startActivity(callIntent);
        } catch (SecurityException se) {
            // Report the missing permission
            Logger.Warning("The App lacks permission to make phone calls.");
            Toast.makeText(getContext(), "The App lacks permission to make phone calls.", Toast.LENGTH_SHORT).show();

            // Tell the Android framework to request the permission
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    /**
     * The adapter is created once per fragment. Here it is only used to pick the accent color of
     * the last-message card.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Call the base class
        super.onCreate(savedInstanceState);

        // Enable the options menu
        setHasOptionsMenu(true);

        // Create the adapter
        mSummaryRowAdapter = new SummaryRowAdapter(null, getActivity(), true);
    }

    /**
     * All three server-backed panels are refreshed each time the screen comes back to the
     * foreground. Each request updates its own view independently, in whatever order the responses
     * arrive.
     */
    @Override
    public void onResume() {

        // Call the base class
        super.onResume();

        // Retrieve the last message
        updateLastMessage();

        // Update the operating status
        updateOperatingStatus();

        // Update the message of the day
        updateMessageOfTheDay();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Call the super class
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Call the super class
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * These menu items do the same as the icons and footer. Unhandled ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle the selected menu item
        switch (item.getItemId()) {
            case R.id.sheriff_menuitem:
                showConfirmationPrompt(R.string.footer_dialog_message, getString(R.string.footer_url));
                break;

            case R.id.county_menuitem:
                showConfirmationPrompt(R.string.county_dialog_message, getString(R.string.county_url));
                break;

            case R.id.city_menuitem:
                showConfirmationPrompt(R.string.city_dialog_message, getString(R.string.city_url));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void updateOperatingStatus() {
        Server.GetCurrentStatus(new UrlHelper.UrlCallback() {
            // The response can arrive after the fragment is detached. With no activity there is
            // nothing to update, so the response is dropped.
            @Override
            public void onResponse(final boolean success, final String response) {
                // Get the current activity
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Update the UI on the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request is turned into an exception, so one catch block shows
                        // the fallback text for both network and parse failures.
                        try {
                            // Determine if the request was successful
                            if (!success) {
                                throw new Exception();
                            }

                            // Parse the hours
                            OperatingHours hours = new OperatingHours(new JSONObject(response));

                            // Determine the operating status
                            Date now = new Date();
                            // Only hour and minute are copied from the server times onto today's
                            // date, so the comparison ignores the stored day. Seconds and
                            // milliseconds come from the current time.
                            Date start = new Date();
                            start.setHours(hours.getStart().getHours());
                            start.setMinutes(hours.getStart().getMinutes());
                            Date oneHourFromClose = new Date();
                            // Date.setHours is lenient. A close hour of 0 gives -1 here, which
                            // rolls back to 23:00 of the previous day.
                            oneHourFromClose.setHours(hours.getEnd().getHours() - 1);
                            oneHourFromClose.setMinutes(hours.getEnd().getMinutes());
                            Date end = new Date();
                            end.setHours(hours.getEnd().getHours());
                            end.setMinutes(hours.getEnd().getMinutes());

                            // Determine operating status
                            if ((oneHourFromClose.before(now)) &&
                                    (now.before(end))) {
                                // The closing-soon window lies inside the open window, so it must
                                // be tested first. Example: hours of 08:00 to 17:00 give closing
                                // soon from 16:00 to 17:00, open from 08:00 to 16:00, and closed
                                // otherwise. All comparisons are strict.
                                mOperatingStatusTextView.setText("Civic Center Closing Soon");
                            } else if ((start.before(now)) &&
                                    (now.before(end))) {
                                mOperatingStatusTextView.setText("Civic Center is OPEN");
                            } else {
                                mOperatingStatusTextView.setText("Civic Center is CLOSED");
                            }
                        } catch (Exception ex) {
                            // Display the error message
                            Logger.Error("Failed to retrieve hours of operation from server.", ex);

                            // Display default operating status
                            mOperatingStatusTextView.setText("Unable to Retrieve Operating Status");
                        }
                    }
                });
            }
        });
    }

    /**
     * The response must be a JSON object with a "motd" key. A missing key throws, and the failure
     * text is shown instead.
     */
    private void updateMessageOfTheDay() {
        Server.GetMotd(new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                // Get the activity
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Update the text view on the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Determine if the request was successful
                            if (!success) {
                                throw new Exception();
                            }

                            // Parse the response JSON
                            JSONObject motd = new JSONObject(response);

                            // Update the text view
                            mMotdTextView.setText(motd.get("motd").toString());
                        } catch (Exception e) {
                            // Log the exception
                            Logger.Error("Failed to retrieve MOTD", e);

                            // Display the error message
                            mMotdTextView.setText("Failed to retrieve message of the day.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the latest messages and shows only the first entry of the "messages" array. An
     * empty array makes get(0) throw, so the error card is shown instead.
     */
    private void updateLastMessage() {
        // Retrieve the last message
        UrlHelper.UrlCallback lastMessageCallback = new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                // Get the current activity
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Update the UI on the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Was the request sucessful?
                            if (!success) {
                                throw new Exception("Failed to retrieve last message.");
                            }

                            // Parse the response
                            JSONObject msgsObj = new JSONObject(response);
                            Message message = new Message((JSONObject)msgsObj.getJSONArray("messages").get(0));

                            // Reset the message card
                            updateLastMessageCard(message);
                        }
                        catch (Exception e) {
                            // Log the exception
                            Logger.Error("Failed to obtain last message from server.", e);

                            // Update the last message card
                            updateLastMessageCard(new Message("Error", "Failed to obtain last message.", new Date(), 0));
                        }
                    }
                });
            }
        };

        // Retrieve the last message
        Server.GetLastMessage(getContext(), lastMessageCallback);
    }

    /**
     * Fills the message card from a message. The time stamp is cleared when absent, so an earlier
     * one does not stay visible. A message with a link opens it on a click; one without opens the
     * info screen, as the card does by default.
     */
    public void updateLastMessageCard(final Message message) {

        // Set the title
        mTitleTextView.setText(message.getTitle());

        // Set the message text
        mMessageTextView.setText(message.getMessage());

        // Determine if the time stamp has been set
        if (message.getTimeStamp() != null) {
            // Display the message time stamp
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            mTimeStampTextView.setText(dateFormat.format(message.getTimeStamp()));
        }
        else {
            // Clear the text
            mTimeStampTextView.setText("");
        }

        // Set the appropriate accent view color
        mSummaryRowAdapter.setAccentColor(message, mAccentView);

        // Determine if there is an active link
        if (message.getHttpLink() != null) {
            // Set the click event
            mMessageCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send the link
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getHttpLink()));
                    startActivity(intent);
                }
            });
        } else {
            mMessageCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).pushInfoFragment();
                }
            });
        }
    }

    /**
     * Asks before dialing. Both buttons share one listener, and only the positive button places
     * the call.
     */
    private void showConfirmationPromptForCall(final int promptMsg) {

        // Define the listener
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only handle positive responses
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    // Nothing else to do
                    return;
                }

                makeEmergencyCall();
            }
        };

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(promptMsg);
        builder.setNegativeButton(R.string.dialog_no, listener);
        builder.setPositiveButton(R.string.dialog_yes, listener);

        // Show the dialog
        builder.show();
    }

    /**
     * Asks before leaving the app. The url is opened with ACTION_VIEW only when the user answers
     * yes.
     */
    private void showConfirmationPrompt(final int promptMsg, final String url) {

        // Define the listener
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only handle positive responses
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    // Nothing else to do
                    return;
                }

                // Send the link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        };

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(promptMsg);
        builder.setNegativeButton(R.string.dialog_no, listener);
        builder.setPositiveButton(R.string.dialog_yes, listener);

        // Show the dialog
        builder.show();
    }

    @Override
    protected String getScreenName() {
        return "Home Screen";
    }
}
