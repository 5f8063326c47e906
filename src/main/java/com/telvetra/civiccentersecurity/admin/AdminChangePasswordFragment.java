/*
 * Lets an admin change their own password. One TextWatcher on three fields keeps the change button
 * enabled only while the typed current password matches the stored one and the new password is
 * non-empty and confirmed. A click sends the new password through Server.ChangePassword, clears
 * the stored credentials and returns to settings.
 */
package com.telvetra.civiccentersecurity.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvetra.civiccentersecurity.MainActivity;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.settings.Credentials;

/**
 * Displays a UI to change an admin password.
 */
public class AdminChangePasswordFragment extends Fragment implements TextWatcher, View.OnClickListener {

    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmationPasswordEditText;
    private Button mChangeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.admin_change_password, container, false);

        mCurrentPasswordEditText = (EditText) root.findViewById(R.id.current_password_edittext);
        mNewPasswordEditText = (EditText) root.findViewById(R.id.new_password_edittext);
        mConfirmationPasswordEditText = (EditText) root.findViewById(R.id.confirm_password_edittext);
        mChangeButton = (Button) root.findViewById(R.id.change_button);

        // The fragment itself watches all three fields, so an edit in any of them re-runs the
        // check in afterTextChanged.
        mCurrentPasswordEditText.addTextChangedListener(this);
        mNewPasswordEditText.addTextChangedListener(this);
        mConfirmationPasswordEditText.addTextChangedListener(this);
        mChangeButton.setOnClickListener(this);
        // Starts disabled because all fields are empty when inflated; only afterTextChanged turns
        // it on.
        mChangeButton.setEnabled(false);

        return root;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * The Editable argument is ignored and all three fields are read fresh each time. For example,
     * new "abc" with confirmation "ab" keeps the button disabled; it becomes enabled once the
     * confirmation reaches "abc" and the current password is correct.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Verify that the current password matches and the passwords match.
        mChangeButton.setEnabled(
                (Credentials.getPassword(getContext()).equals(mCurrentPasswordEditText.getText().toString())) &&
                !mNewPasswordEditText.getText().toString().equals("") &&
                mNewPasswordEditText.getText().toString().equals(mConfirmationPasswordEditText.getText().toString()));
    }

    /**
     * Called when the change button has been clicked.
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Notify the server of the password change, and clear the stored credentials.
        Server.ChangePassword(getContext(), mConfirmationPasswordEditText.getText().toString());
        // Server.ChangePassword builds its request parameters from the credentials before this
        // line runs. It passes no callback, so the screen moves on without waiting for the
        // server's answer.
        Credentials.clear(getContext());

        // Navigate back to the settings menu (with the option to re-enter credentials).
        MainActivity mainActivity = (MainActivity) getActivity();
        // The cast requires the hosting activity to be a MainActivity.
        mainActivity.navigateToSettings();
    }
}
