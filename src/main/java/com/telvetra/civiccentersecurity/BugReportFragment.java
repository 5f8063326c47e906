/*
 * Collects a free-text bug description and reports it through Logger.Error, which logs it to
 * Crashlytics as an error. After a report is sent, it asks MainActivity to show the home screen.
 */
package com.telvetra.civiccentersecurity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class BugReportFragment extends BaseFragment
{
  private EditText mInputEditText;
  private Button mSubmitButton;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View parent = inflater.inflate(R.layout.bug_report_fragment, container, false);
    mInputEditText = (EditText)parent.findViewById(R.id.bug_edittext);
    mSubmitButton = (Button)parent.findViewById(R.id.submit_button);
    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // Trimming makes input of only whitespace count as empty. In that case the tap does
        // nothing and the screen stays open.
        String text = mInputEditText.getText().toString().trim();
        if(!text.equals("")) {
          Logger.Error("Bug Submission - " + text);
          ((MainActivity) getActivity()).pushHomeFragment();
        }
      }
    });

    return parent;
  }

  @Override
  protected String getScreenName()
  {
    return "Bug Report Screen";
  }
}
