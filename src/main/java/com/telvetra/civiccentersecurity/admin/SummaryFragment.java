/*
 * Shows recent messages fetched from the server in a RecyclerView, with the adapter supplied by an
 * overridable getAdapter hook. onCreateView creates the shared message list before building the
 * adapter, which keeps a reference to that same list. Each onResume asks the server for the last
 * messages, and the callback refills the list in place on the UI thread and notifies the adapter.
 * A failed request or an unparsable reply leaves an error row in the list instead.
 */
package com.telvetra.civiccentersecurity.admin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.civiccentersecurity.Logger;
import com.telvetra.civiccentersecurity.Message;
import com.telvetra.civiccentersecurity.R;
import com.telvetra.civiccentersecurity.Server;
import com.telvetra.civiccentersecurity.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Generates a desired adapter, and contains a recycler view for viewing
 *  the desired messages.
 */
public class SummaryFragment extends Fragment {

    /**
     * Created anew in each onCreateView and shared by reference with the adapter, so it is
     * refilled in place, never replaced.
     */
    protected List<Message> mMessages;
    protected RecyclerView.Adapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Create message list.
        mMessages = new ArrayList<>();

        // Create view.
        View view = inflater.inflate(R.layout.recylcer_view, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.message_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Create adapter.
        mAdapter = getAdapter();
        // getAdapter ran after mMessages was created, so the adapter holds the new list instead of
        // null or a list from an earlier view.
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        // Refreshing here reloads the list each time the fragment resumes, not only on first
        // display.
        super.onResume();

        // Populate message cards.
        populateMessageCards();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before the default handling runs.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void populateMessageCards() {
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(final boolean success, final String response) {
                Activity activity = getActivity();
                // With no activity attached there is nothing to post to, so the response is
                // dropped.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Replace the previously shown messages.
                        mMessages.clear();
                        try {
                            // A failed request is turned into an exception so it shares the error
                            // path with parse failures.
                            if (!success) {
                                throw new Exception("Failed to retrieve last messages.");
                            }

                            // Parse messages.
                            JSONObject body = new JSONObject(response);
                            JSONArray array = body.getJSONArray("messages");
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject obj = (JSONObject) array.get(i);
                                Message message = new Message(obj);
                                mMessages.add(message);
                            }
                        } catch (Exception e) {
                            Logger.Error("Failed to retrieve messages from the server.", e);
                            // Messages parsed before a failure stay: if element 3 fails, elements
                            // 0 to 2 remain and this error row follows them.
                            mMessages.add(new Message("Error", "Failed to obtain last messages.", null, 0));
                        }
                        // Runs on both the success and error paths, after the list has changed on
                        // the UI thread.
                        mAdapter.notifyDataSetChanged();
                    }});
            }
        };
        // The list keeps its current contents until the callback above runs.
        Server.GetLastMessages(getContext(), callback);
    }

    public RecyclerView.Adapter getAdapter() {
        // Subclasses override this to supply their own adapter; false turns aging off, so any
        // message with a timestamp keeps its severity color.
        return new SummaryRowAdapter(mMessages, getActivity(), false);
    }
}
