package com.telvetra.civiccentersecurity;

import android.support.v4.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public abstract class BaseFragment extends Fragment
{
  @Override
  public void onResume()
  {
    super.onResume();
    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(getScreenName()));
  }


  /**
   * The name that will be added to the analytic events
   */
  protected abstract String getScreenName();
}
