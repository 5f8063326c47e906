/*
 * Lets the user edit and save the email and password kept by Credentials. Each resume loads the
 * stored values into the fields and caches them as the baseline the text watcher compares against.
 * Saving writes both fields, asks the hosting activity to refresh its admin panel, reloads the
 * baseline and disables the button. The views must exist from onCreateView before onResume runs,
 * because loading writes into them.
 */
package com.telvetra.civiccentersecurity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvetra.civiccentersecurity.BaseFragment;
import com.telvetra.civiccentersecurity.MainActivity;
import com.telvetra.civiccentersecurity.R;

import java.util.List;

public class SettingsFragment extends BaseFragment {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private Button mSaveButton;

    /**
     * Baseline values from the last load; null until the first onResume.
     */
    private String mSavedEmail;
    private String mSavedPassword;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);

        mEmailEditText = (EditText) view.findViewById(R.id.email_edittext);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edittext);

        mEmailEditText.addTextChangedListener(mTextWatcher);
        mPasswordEditText.addTextChangedListener(mTextWatcher);

        mSaveButton = (Button) view.findViewById(R.id.save_button);
        // Starts disabled because the baseline is not loaded until onResume.
        mSaveButton.setEnabled(false);
        mSaveButton.setOnClickListener(mSaveOnClickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here discards any unsaved edits whenever the screen comes back to the
        // foreground.
        restoreSettingsFromPreferences();
    }

    @Override
    protected String getScreenName() {
        return "Settings Screen";
    }

    private final View.OnClickListener mSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host activity must be a MainActivity, or the cast below throws
            // ClassCastException.
            Credentials.saveCredentials(getContext(),
                    mEmailEditText.getText().toString(),
                    mPasswordEditText.getText().toString());

            ((MainActivity) getActivity()).updateAdminPanelVisibility();

            Toast.makeText(getContext(), "Settings have been saved", Toast.LENGTH_SHORT).show();
            // The saved values become the ones the fields are compared with.
            restoreSettingsFromPreferences();
            mSaveButton.setEnabled(false);
        }
    };

    private void restoreSettingsFromPreferences() {
        List<Pair> credentials = Credentials.getCredentials(getContext());

        // Indices 0 and 1 follow the order getCredentials builds; absent keys arrive as empty
        // strings.
        mSavedEmail = credentials.get(0).second.toString();
        mSavedPassword = credentials.get(1).second.toString();

        // Both cached values are set before the fields, so the watcher call fired by the password
        // setText sees both fields equal and disables the button. The email setText alone can
        // enable it briefly, for example when the password field still holds older text.
        mEmailEditText.setText(mSavedEmail);
        mPasswordEditText.setText(mSavedPassword);
    }

    // Enables saving only while the fields differ from the stored values.
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mSaveButton.setEnabled(
                    !mEmailEditText.getText().toString().equals(mSavedEmail) ||
                    !mPasswordEditText.getText().toString().equals(mSavedPassword));
        }
    };
}
