package com.telvetra.civiccentersecurity.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.R;

import java.text.DateFormat;
import java.util.List;

/**
 * Binds one row per OperatingHours entry. The list is shared with OperatingStatusFragment, which
 * changes it in place and then calls notifyDataSetChanged.
 */
public class OperatingStatusAdapter extends RecyclerView.Adapter<OperatingStatusAdapter.HoursViewHolder> {
    // Instance Members
    private final List<OperatingHours> mHours;
    private final Context mContext;

    public OperatingStatusAdapter(List<OperatingHours> hours, Context context) {
        // Call the superclass
        super();

        // Set the class members
        mHours = hours;
        mContext = context;
    }

    @Override
    public HoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create view for the row
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.hours_row, parent, false);

        // Create the view holder for the row
        HoursViewHolder holder = new HoursViewHolder(rowView);

        // Return the view holder
        return holder;
    }

    /**
     * Equal start and end hour and minute mean the civic center is closed that day, for example
     * 00:00 to 00:00. Separator visibility is set in both branches because row holders are reused
     * across positions. When either time is null, the time views are cleared.
     */
    @Override
    public void onBindViewHolder(HoursViewHolder holder, int position) {
        // Get the operating hours
        OperatingHours hours = mHours.get(position);

        // Set UI elements
        holder.LabelTextView.setText(hours.getLabel());

        // Determine if the start and end times are set
        if ((hours.getStart() != null) &&
            (hours.getEnd() != null)) {
            // Determine if the civic center is closed
            if ((hours.getStart().getHours() == hours.getEnd().getHours()) &&
                (hours.getStart().getMinutes() == hours.getEnd().getMinutes())) {
                holder.SeparatorTextView.setVisibility(View.GONE);
                holder.StartTextView.setText("Closed");
                holder.EndTextView.setText("");
            } else  {
                holder.SeparatorTextView.setVisibility(View.VISIBLE);
                // Times use the device's short time format and default time zone.
                holder.StartTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(hours.getStart()));
                holder.EndTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(hours.getEnd()));
            }
        } else {
            holder.SeparatorTextView.setVisibility(View.GONE);
            holder.StartTextView.setText("");
            holder.EndTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mHours.size();
    }

    public class HoursViewHolder extends RecyclerView.ViewHolder {
        // Instance Attributes
        public final TextView LabelTextView;
        public final TextView SeparatorTextView;
        public final TextView StartTextView;
        public final TextView EndTextView;

        public HoursViewHolder(View itemView) {
            // Call the super class constructor
            super(itemView);

            // Set the view members
            LabelTextView = (TextView) itemView.findViewById(R.id.label_textview);
            StartTextView = (TextView) itemView.findViewById(R.id.start_textview);
            SeparatorTextView = (TextView) itemView.findViewById(R.id.separator);
            EndTextView = (TextView) itemView.findViewById(R.id.end_textview);
        }
    }
}
