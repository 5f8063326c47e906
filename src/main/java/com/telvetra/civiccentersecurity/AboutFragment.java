/*
 * Shows the about screen and opens the footer_url string resource as a URL when the logo is
 * tapped. The URL is sent as a view intent, so it opens in whichever app handles that address.
 */
package com.telvetra.civiccentersecurity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends BaseFragment
{
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View parent = inflater.inflate(R.layout.about_fragment, container, false);

    parent.findViewById(R.id.vcso_logo).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v)
      {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.footer_url)));
        startActivity(i);
      }
    });

    return parent;
  }

  @Override
  protected String getScreenName()
  {
    // This name is logged as the content view each time the fragment resumes.
    return "About Screen";
  }
}
