/*
 * Binds messages to summary_row views in a RecyclerView: each row shows a title, text, a formatted
 * timestamp and an accent strip colored by severity. The adapter reads the caller's list directly,
 * so the owner changes that list and then notifies the adapter. onCreateViewHolder inflates the
 * layout and passes it to getViewHolder, which subclasses override to return their own holder
 * type. With aging turned on, messages older than one hour lose their severity color and show
 * gray.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 *  Generates the row for the Summary Card.
 */
public class SummaryRowAdapter extends RecyclerView.Adapter<SummaryRowAdapter.MessageViewHolder> {

     /**
      * The caller's list, not a copy; item count and binding read it on each call.
      */
     protected final List<Message> mMessages;
     /**
      * Used to inflate layouts and resolve colors; subclasses also use it for dialogs, toasts and
      * UI thread posts.
      */
     protected final Activity mContext;
     /**
      * When true, setAccentColor grays out messages whose timestamp is more than an hour old.
      */
     private final boolean _messagesAge;

    public SummaryRowAdapter(List<Message> messages, Activity context, boolean messagesAge) {
        mMessages = messages;
        mContext = context;
        _messagesAge = messagesAge;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating without attaching works with a null parent too, which is how dialog preview
        // rows are built.
        View view = inflater.inflate(R.layout.summary_row, parent, false);
        return getViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Positions outside the list are ignored instead of throwing.
        if (position >= mMessages.size() || position < 0) {
            return;
        }
        Message message = mMessages.get(position);
        holder.TitleTextView.setText(message.getTitle());
        holder.MessageTextView.setText(message.getMessage());
        // A missing timestamp clears the text so a recycled view does not keep an earlier row's
        // time.
        if(message.getTimeStamp() != null)
            holder.TimeStampTextView.setText(DateFormat.getDateTimeInstance().format(message.getTimeStamp()));
        else
            holder.TimeStampTextView.setText("");

        setAccentColor(message, holder.AccentView);
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * onCreateViewHolder calls this, so a subclass decides the holder type.
     */
    public MessageViewHolder getViewHolder(View view) {
        return new MessageViewHolder(view);
    }

    /**
     * No severity or no timestamp gives gray; otherwise, with aging off or a timestamp after one
     * hour ago, severity 0 to 4 picks gray, red, green, blue or yellow. With aging on, a severity
     * 1 message from 90 minutes ago fails the after() test and is gray, while one from 30 minutes
     * ago is red.
     */
    public void setAccentColor(Message message, View view)
    {
        if (message.getSeverity() != null) {
            if (message.getTimeStamp() != null) {
                Calendar hourAgo = Calendar.getInstance();
                // Moving the current time back one hour gives the cutoff used by the aging test.
                hourAgo.add(Calendar.HOUR, -1);

                if (!_messagesAge || message.getTimeStamp().after(hourAgo.getTime())) {
                    // A severity outside 0 to 4 matches no case and leaves the view's background
                    // as it was.
                    switch (message.getSeverity()) {
                        case 0:
                            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
                            break;
                        case 1:
                            // Red
                            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                            break;
                        case 2:
                            //Green
                            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
                            break;
                        case 3:
                            //Blue
                            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
                            break;
                        case 4:
                            //Yellow
                            view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_alert));
                            break;
                    }
                } else {
                    // Old Message
                    view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
                }
            } else {
                view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
            }
        } else
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view; SenderRowAdapter uses it as dialog content.
         */
        protected final View View;
        public final TextView TitleTextView;
        public final TextView MessageTextView;
        public final TextView TimeStampTextView;
        public final View AccentView;
        /**
         * Not changed by this adapter; SenderRowAdapter shows or hides it per edit mode.
         */
        public final View AdminBar;

        public MessageViewHolder(View view) {
            super(view);
            View = view;
            TitleTextView = (TextView) view.findViewById(R.id.message_title);
            MessageTextView = (TextView) view.findViewById(R.id.message_text);
            TimeStampTextView = (TextView) view.findViewById(R.id.message_time_stamp);

            // Get the accent view
            AccentView = view.findViewById(R.id.accent);

            // Get admin bar.
            AdminBar = view.findViewById(R.id.admin_bar);
        }
    }
}
