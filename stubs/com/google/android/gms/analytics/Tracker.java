// Stand-in for Google Analytics' Tracker: logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.d("Analytics", "hit: " + params);
    }
}
