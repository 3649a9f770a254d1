// Stand-in for Google Maps (play-services-maps 17+ is AndroidX-only, no renderer here): the map as plain text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the map as a plain TextView, not a drawn map as in Google Maps; getMapAsync callbacks
 * asked for before the view exists wait for onViewCreated, then post to the main thread.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    // Callbacks asked for before the view exists.
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
