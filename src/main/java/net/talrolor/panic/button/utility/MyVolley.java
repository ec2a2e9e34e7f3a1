/*
 * Lazily builds a single started Volley RequestQueue, with a disk cache in the app cache's volley
 * folder and HurlStack networking, and hands every added request to it.
 */
package net.talrolor.panic.button.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the whole app.
 */
public class MyVolley {

    private static MyVolley instance;
    private final RequestQueue requestQueue;

    private MyVolley(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so that concurrent first calls create only one queue; only the first caller's
     * context is used, for its cache directory.
     */
    public static synchronized MyVolley getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
