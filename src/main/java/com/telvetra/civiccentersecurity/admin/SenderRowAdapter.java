/*
 * Extends the summary list so admins can act on preset messages: tapping a row asks for
 * confirmation and sends the message as a template, and an edit mode shows each row's admin bar
 * with edit and delete buttons. The inherited onCreateViewHolder calls the overridden
 * getViewHolder, so every row gets a SendMessageViewHolder that wires these clicks. Both
 * confirmation dialogs show a fresh preview row, built by calling onCreateViewHolder and
 * onBindViewHolder on this adapter with the tapped position. The edit mode flag is read at bind
 * time and on each click, so after changing it the rows must be bound again for the admin bars to
 * update.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import java.util.List;

/**
 *  This class overrides the normal summary row adapter in order to setup click listeners for each
 *  View.
 */
public class SenderRowAdapter extends SummaryRowAdapter {

    /**
     * Receives edit requests and is asked to reload the list after a delete.
     */
    private final SenderFragment mFragment;
    /**
     * False by default; when true, binding shows the admin bars and row taps do nothing.
     */
    private boolean mEditMode;

    public SenderRowAdapter(SenderFragment fragment, List<Message> messages, Activity context) {
        super(messages, context, false);
        mFragment = fragment;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The superclass returns early on a bad position, but that return does not end this
        // method, so the check is repeated before get() would throw.
        if (position >= mMessages.size() || position < 0) {
            return;
        }
        Message message = mMessages.get(position);
        holder.AdminBar.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

        // This overrides the accent set by the superclass, so preset rows keep their severity
        // color even with no timestamp. Severity 0, no severity and other values keep the
        // superclass color.
        if(message.getSeverity() == null)
            return;
        // Worked case: severity 2 with no timestamp first gets darker gray from the superclass,
        // then holo green dark here.
        if(message.getSeverity() == 1)
            holder.AccentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        else if(message.getSeverity() == 2)
            holder.AccentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
        else if(message.getSeverity() == 3)
            holder.AccentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
        else if(message.getSeverity() == 4)
            holder.AccentView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_alert));
    }

    /**
     * Called from the inherited onCreateViewHolder, so list rows and dialog previews are all
     * SendMessageViewHolder instances with click listeners.
     */
    @Override
    public MessageViewHolder getViewHolder(View view) {
        return new SendMessageViewHolder(view);
    }

    public boolean isInEditMode() {
        return mEditMode;
    }
    /**
     * Only stores the flag; rows already on screen keep their admin bar state until they are bound
     * again.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * Each holder is its own row click listener and also wires the edit and delete buttons found
     * in its view.
     */
    public class SendMessageViewHolder extends MessageViewHolder implements View.OnClickListener {

        public SendMessageViewHolder(final View view) {
            super(view);

            view.setOnClickListener(this);
            View editButton = view.findViewById(R.id.edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the message matches the row's current
                    // place in the list.
                    final Message message = mMessages.get(getAdapterPosition());
                    mFragment.editMessage(message);
                }
            });
            View deleteButton = view.findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create view to delete.
                    MessageViewHolder holder = SenderRowAdapter.this.onCreateViewHolder(null, 0);
                    // Binding shows the admin bar in edit mode, which is when delete is reachable,
                    // so it is hidden again to keep edit and delete buttons out of the dialog
                    // preview.
                    SenderRowAdapter.this.onBindViewHolder(holder, getAdapterPosition());
                    holder.AdminBar.setVisibility(View.GONE);
                    // Get Message.
                    final Message message = mMessages.get(getAdapterPosition());
                    // Hit Delete.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dialog buttons share this listener, so only the positive button
                            // deletes and cancel does nothing.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // A null callback is passed, and the reload is requested on the
                                // next line rather than from a completion callback.
                                Server.DeleteMessage(mContext, message.getId(), null);
                                mFragment.populateMessageCards();
                            }
                        }
                    };

                    // Create dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Delete Preset Message");
                    builder.setMessage("Are you sure you want to delete this message?");
                    // The bound preview row becomes the dialog content so the admin sees which
                    // message will be removed.
                    builder.setView(holder.View);
                    builder.setNegativeButton(R.string.dialog_cancel, listener);
                    builder.setPositiveButton(R.string.dialog_delete, listener);
                    builder.show();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // In edit mode a row tap neither sends nor opens a dialog; only the edit and delete
            // buttons act.
            if (mEditMode) return;
            // Neither does a tap on the preview in the dialog, which is not in the list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Create view to send.
            MessageViewHolder holder = SenderRowAdapter.this.onCreateViewHolder(null, 0);
            // Because taps stop above in edit mode, binding here leaves the preview's admin bar
            // hidden.
            SenderRowAdapter.this.onBindViewHolder(holder, getAdapterPosition());

            // Get Message.
            final Message tempMessage = mMessages.get(getAdapterPosition());

            // Hit Send.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The toast is posted through runOnUiThread, so it is shown on the UI
                        // thread whichever thread calls onResponse; success shows the sent string,
                        // anything else the generic error.
                        Server.SendTemplateMessage(mContext, tempMessage, new UrlHelper.UrlCallback() {
                            @Override
                            public void onResponse(final boolean success, String response) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, success ? R.string.message_sent : R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            };

            // Create dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Send Message Confirmation");
            builder.setMessage("Are you sure you wish to send this message:");
            builder.setView(holder.View);
            builder.setNegativeButton(R.string.dialog_no, listener);
            builder.setPositiveButton(R.string.dialog_yes, listener);
            builder.show();

        }
    }
}
