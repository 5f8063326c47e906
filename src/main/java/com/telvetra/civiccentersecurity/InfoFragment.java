/*
 * Shows the info screen, with a button that asks MainActivity to open the bug report screen and a
 * legend of five alert cards. setupMessageCard fills each card with a title, a description and an
 * accent colour from resources, one call per alert colour.
 */
package com.telvetra.civiccentersecurity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InfoFragment extends BaseFragment
{
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View parent = inflater.inflate(R.layout.info_fragment, container, false);

    // Setup the report a bug button
    parent.findViewById(R.id.bug_report_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        ((MainActivity)getActivity()).pushBugReportFragment();
      }
    });

    // Setup the legend
    setupMessageCard(parent, R.id.grey_alert, R.string.legend_message_1a, R.string.legend_message_1b, android.R.color.darker_gray);
    setupMessageCard(parent, R.id.green_alert, R.string.legend_message_2a, R.string.legend_message_2b, android.R.color.holo_green_dark);
    setupMessageCard(parent, R.id.yellow_alert, R.string.legend_message_3a, R.string.legend_message_3b, R.color.yellow_alert);
    setupMessageCard(parent, R.id.red_alert, R.string.legend_message_4a, R.string.legend_message_4b, android.R.color.holo_red_dark);
    setupMessageCard(parent, R.id.blue_alert, R.string.legend_message_5a, R.string.legend_message_5b, android.R.color.holo_blue_dark);

    return parent;
  }

  /**
   * Finds the card by id inside parent, then the card's message_title, message_text and accent
   * children. Every card layout must contain all three ids, or a lookup returns null and the
   * following call fails.
   */
  private void setupMessageCard(View parent, int id, int titleId, int descriptionId, int colorid)
  {
    View cardView = parent.findViewById(id);
    TextView title = (TextView)cardView.findViewById(R.id.message_title);
    TextView description = (TextView)parent.findViewById(id).findViewById(R.id.message_text);

    // Set the title and description
    title.setText(getContext().getString(titleId));
    description.setText(getContext().getString(descriptionId));

    // Set the accent color
    View accent = cardView.findViewById(R.id.accent);
    // colorid is a colour resource id, not a colour value, so it is resolved through getResources.
    // This works for the system colours and for the app's own yellow_alert.
    accent.setBackgroundColor(getResources().getColor(colorid));
  }

  @Override
  protected String getScreenName()
  {
    return "Info Screen";
  }
}
