/*
 * Binds each OperatingHours entry to a row showing the day label and open and close buttons.
 * Tapping a button opens a time picker. The chosen hour and minute are written into that entry's
 * Date in place, every row is redrawn, and the whole day is sent with Server.SetOperatingHours.
 * The constructor keeps the caller's list itself, so AdminOperatingStatusFragment and this adapter
 * share it; the fragment's refills appear once it notifies.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;
import com.telvetra.civiccentersecurity.home.OperatingHours;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * This adapter provides the facilities to create, populate, and process actions between views
 * for each row in the admin operating status adapter.
 */
public class AdminOperatingStatusAdapter extends RecyclerView.Adapter {

    private final List<OperatingHours> mHours;
    private final Activity mActivity;

    public AdminOperatingStatusAdapter(List<OperatingHours> hours, Activity activity) {
        super();
        mHours = hours;
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View root = LayoutInflater.from(mActivity).inflate(R.layout.admin_hours_row, parent, false);
        return new AdminHoursViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AdminHoursViewHolder hoursHolder = (AdminHoursViewHolder) holder;
        // Declared final so the click listeners below can capture it and edit this exact entry.
        final OperatingHours hours = mHours.get(position);

        hoursHolder.Label.setText(hours.getLabel());
        // A day without a start time shows an empty button rather than a formatted time.
        if (hours.getStart() != null)
            hoursHolder.StartButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(hours.getStart()));
        else
            hoursHolder.StartButton.setText("");
        if (hours.getEnd() != null)
            hoursHolder.CloseButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(hours.getEnd()));
        else
            hoursHolder.CloseButton.setText("");
        // Listeners are set on every bind because rows are recycled; each new listener replaces
        // the one left from the row's previous position.
        hoursHolder.StartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTimePicker(hours.getStart(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // A missing time is created from now, so its date and seconds come from
                        // the current moment. Picking 9:30 at 14:05:17 gives today at 09:30:17,
                        // and Server sends only the hour and minute.
                        if (hours.getStart() == null)
                            hours.setStart(new Date());
                        hours.getStart().setHours(hour);
                        hours.getStart().setMinutes(minute);
                        notifyDataSetChanged();
                        // Sends both times of the day even though only one was edited.
                        setOperatingHours(hours);
                    }
                });
            }
        });
        hoursHolder.CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTimePicker(hours.getEnd(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Uses the same create-then-set steps as the start button, applied to the
                        // closing time.
                        if (hours.getEnd() == null)
                            hours.setEnd(new Date());
                        hours.getEnd().setHours(hour);
                        hours.getEnd().setMinutes(minute);
                        notifyDataSetChanged();
                        setOperatingHours(hours);
                    }
                });
            }
        });
    }

    /**
     * Sends a request to the server to set the operating hours.
     * @param hours The hours object to set.
     */
    private void setOperatingHours(OperatingHours hours) {
        // UrlTask calls this from doInBackground, off the main thread, so the Toast is posted with
        // runOnUiThread. A successful save shows nothing.
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, String response) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!success) {
                            Toast.makeText(mActivity, R.string.hours_failure, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        // Server turns both Dates into UTC time strings on a fixed date and always sends is_open
        // as true.
        Server.SetOperatingHours(mActivity, hours.getDayId(), hours.getStart(), hours.getEnd(), callback);
    }

    /**
     * Shows a time picker for a date with the provide callback executed after the dialog is dismissed.
     * @param date The date object to change the date of; when null, the picker starts at the current time.
     * @param callback The callback to execute when the dialog is dismissed.
     */
    private void ShowTimePicker(Date date, TimePickerDialog.OnTimeSetListener callback) {
        if (date == null)
            date = new Date();
        // The false argument selects the 12-hour picker. The picker only reads the date; the
        // callback does the writing.
        TimePickerDialog timePicker = new TimePickerDialog(mActivity, callback, date.getHours(), date.getMinutes(), false);
        timePicker.show();
    }

    @Override
    public int getItemCount() {
        return mHours.size();
    }

    /**
     * Defines the UI for each hours row.
     */
    public class AdminHoursViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are public so onBindViewHolder can set text and listeners on them directly.
         */
        public TextView Label;
        public Button StartButton;
        public Button CloseButton;

        public AdminHoursViewHolder(View view) {
            super(view);
            Label = (TextView) view.findViewById(R.id.day_label);
            StartButton = (Button) view.findViewById(R.id.open_button);
            CloseButton = (Button) view.findViewById(R.id.close_button);
        }
    }
}
