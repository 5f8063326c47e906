/*
 * Shows the civic center's weekly hours as a list. onCreateView makes an empty list, starts the
 * server request and gives that same list to an OperatingStatusAdapter, so the fragment and the
 * adapter share one list object. The request callback refills the list on the UI thread and then
 * notifies the adapter. A failed request leaves the list as it was, while a parse error keeps only
 * the entries read before it, because the list is cleared first.
 */
package com.telvetra.civiccentersecurity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.civiccentersecurity.BaseFragment;
import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatingStatusFragment extends BaseFragment
{
    /**
     * The adapter holds this exact list object, so the clear and add calls in the callback are
     * what the rows show after notifyDataSetChanged.
     */
    protected List<OperatingHours> mHours;
    protected RecyclerView.Adapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call the superclass
        super.onCreateView(inflater, container, savedInstanceState);

        // Create the list for the hours of operation
        mHours = new ArrayList<>();

        // Retrieve the hours
        fetchOperatingHours();

        // Define the view
        View view = inflater.inflate(R.layout.recylcer_view, container,false);

        // Get the message recycler view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.message_recyclerview);

        // Set the linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Create and set the adapter
        mAdapter = new OperatingStatusAdapter(mHours, getContext());
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    private void fetchOperatingHours() {
        Server.GetOperatingHours(new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                // Get the current activity
                Activity activity = getActivity();
                // The fragment may be detached by the time the response arrives; with no activity
                // there is no way to reach the UI thread, so the result is dropped.
                if (activity == null) {
                    return;
                }

                // Update the UI on the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Determine if the request was successful
                            if (!success) {
                                // A failed request takes the same logging path as bad JSON, but it
                                // skips the clear, so any earlier entries stay listed.
                                throw new Exception();
                            }

                            // Parse the hours
                            mHours.clear();
                            JSONObject hoursObject = new JSONObject(response);
                            // Expects an object with an "hours" array. Each element goes to
                            // OperatingHours, where dayId 1 maps to Sunday; a dayId outside 1 to 7
                            // throws there and ends the loop.
                            JSONArray hours = hoursObject.getJSONArray("hours");
                            for (int index = 0; index < hours.length(); index++) {
                                // Create an operating hours object
                                OperatingHours hoursEntry = new OperatingHours((JSONObject)hours.get(index));

                                // Add the entry
                                mHours.add(hoursEntry);
                            }
                        } catch (Exception ex) {
                            // Display the error message
                            Logger.Error("Failed to retrieve hours of operation from server.", ex);
                        }

                        // Update the view
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Supplies a fixed label for this screen to the BaseFragment hook.
     */
    @Override
    protected String getScreenName() {
        return "Operating Hours Screen";
    }
}
