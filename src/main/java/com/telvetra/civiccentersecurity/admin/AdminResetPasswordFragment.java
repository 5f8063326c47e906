/*
 * Lists admin accounts fetched from the server and lets the user reset one of them to a random
 * six-character password. The fragment owns mAdmins and hands that same list to AdminAdapter, so
 * the response callback refills it in place and a notify call redraws the rows. A tap on a row
 * goes from AdminViewHolder to a yes/no prompt. Only "yes" generates the password, sends it to the
 * server and shows it in a second dialog.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.Admin;
import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminResetPasswordFragment extends Fragment
{
    private AdminAdapter mAdapter;
    private RecyclerView mRecyclerview;

    private List<Admin> mAdmins;

    /**
     * 56 characters: the alphabet and digits without l, o, I, O, 0 and 1.
     */
    private final String PW_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * Runs when the admin request finishes; if the fragment is detached there is nothing to fill.
     * An unsuccessful reply throws before the clear, so the old list stays. A parse error part way
     * through, say on the third entry, leaves the list cleared and holding two admins. The adapter
     * is notified in every case.
     */
    private final UrlHelper.UrlCallback mCallback = new UrlHelper.UrlCallback()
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
                            throw new Exception("Response was not successful.");
                        }
                        mAdmins.clear();
                        JSONArray array = new JSONObject(responseText).getJSONArray("admins");
                        for (int i = 0; i < array.length(); i++)
                        {
                            Admin admin = new Admin((JSONObject) array.get(i));
                            mAdmins.add(admin);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.Error("Failed to obtain admins from server.", e);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * The list is made once per fragment, so each adapter made in onCreateView wraps the same list
     * that the callback fills.
     */
    public AdminResetPasswordFragment()
    {
        mAdmins = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.reset_password_fragment, container, false);

        mAdapter = new AdminAdapter(mAdmins);

        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerview.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fetch starts once per fragment creation, not each time the view is rebuilt.
        Server.GetAdmins(getContext(), mCallback);
    }

    /**
     * Keeps the fragment's list by reference, so changes made by the callback show after
     * notifyDataSetChanged.
     */
    private class AdminAdapter extends RecyclerView.Adapter<AdminViewHolder>
    {
        private final List<Admin> _admins;

        public AdminAdapter(List<Admin> admins)
        {
            _admins = admins;
        }

        @Override
        public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.admin_row, parent, false);
            return new AdminViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdminViewHolder holder, int position)
        {
            holder.Bind(_admins.get(position));
        }

        @Override
        public int getItemCount()
        {
            return _admins.size();
        }
    }

    /**
     * The click listener is set once, and Bind swaps in the admin of the row being shown, so a
     * recycled view resets the account it currently displays.
     */
    private class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView _label;
        private Admin _admin;

        public AdminViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);

            _label = (TextView) itemView.findViewById(R.id.admin_textview);
        }

        public void Bind(Admin admin)
        {
            _admin = admin;
            _label.setText(admin.getEmail());
        }

        @Override
        public void onClick(View v)
        {
            showConfirmationPrompt(_admin);
        }
    }

    private void showConfirmationPrompt(final Admin admin)
    {
        // One listener serves both buttons. Only the positive button goes on to the reset; "no"
        // just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    changePassword(admin);
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage("Are you sure you want to reset the password for " + admin.getEmail());
        dialog.setNegativeButton(R.string.dialog_no, listener);
        dialog.setPositiveButton(R.string.dialog_yes, listener);
        dialog.show();
    }

    /**
     * Each of the six picks is uniform over 56 characters, giving 56^6, about 30.8 billion,
     * possible passwords. The request is sent without a callback, and the password is shown right
     * after the request is issued, whatever the server replies.
     */
    private void changePassword(Admin admin)
    {
        String newPassword = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; ++i)
        {
            int index = random.nextInt(PW_CHARS.length());
            newPassword += PW_CHARS.charAt(index);
        }
        Server.ChangeAdminPassword(getContext(), admin.getEmail(), newPassword);
        showNewPasswordPrompt(newPassword);
    }

    private void showNewPasswordPrompt(String password)
    {
        // The listener does nothing, so the OK button only dismisses the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage("New Password: " + password);
        dialog.setNegativeButton(R.string.dialog_ok, listener);
        dialog.show();
    }
}
