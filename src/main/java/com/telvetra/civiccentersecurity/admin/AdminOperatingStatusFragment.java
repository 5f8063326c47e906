/*
 * Loads the operating hours for the admin screen. It creates an empty list, starts the server
 * request and hands the same list to an AdminOperatingStatusAdapter. When the reply arrives, the
 * callback refills that list on the main thread and notifies the adapter, whose rows let admins
 * edit each day.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;
import com.telvetra.civiccentersecurity.home.OperatingHours;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays the operating hours for each day for administrators.
 */
public class AdminOperatingStatusFragment extends Fragment {
    protected RecyclerView.Adapter mAdapter;
    protected List<OperatingHours> mHours;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new list is made on every view creation; the adapter and the callback both hold this
        // instance.
        mHours = new ArrayList<>();
        // Starting the request before mAdapter is set works because the reply arrives on a
        // background thread and is posted to the main thread, which cannot run it until this
        // method returns.
        fetchOperatingHours();

        View root = inflater.inflate(R.layout.recylcer_view, container, false);

        RecyclerView messageRecycler = (RecyclerView) root.findViewById(R.id.message_recyclerview);
        messageRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AdminOperatingStatusAdapter(mHours, getActivity());
        messageRecycler.setAdapter(mAdapter);
        return root;
    }

    /**
     * Retrieves the operating hours from the server.
     */
    private void fetchOperatingHours() {
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                // A tab swiped out of reach is detached and has no UI left to update.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // A failed request joins the parse-error path before clear runs, so
                            // rows from an earlier load stay. An error partway through parsing
                            // leaves only the rows added so far.
                            if (!success) throw new Exception();
                            mHours.clear();
                            JSONObject responseObject = new JSONObject(response);
                            // The reply must be a JSON object with an "hours" array; each element
                            // is passed whole to the OperatingHours constructor.
                            JSONArray hoursArray = responseObject.getJSONArray("hours");
                            for(int i=0; i < hoursArray.length(); i++) {
                                OperatingHours hours = new OperatingHours((JSONObject) hoursArray.get(i));
                                mHours.add(hours);
                            }
                        } catch (Exception e) {
                            Logger.Error("Failed to retrieve operating hours from the server.", e);
                        }
                        // Runs on success and failure alike, so the rows always show whatever
                        // mHours now holds.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        Server.GetOperatingHours(callback);
    }

}
