/*
 * Lazily creates a single Volley RequestQueue for the process, built on SoapStack with the
 * application context, and hands requests to it.
 */
package sylavia.babycabs.core.volleyhook;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. It runs on SoapStack, so only SoapRequests may be added.
 */
public class MySingletonQueue {
    private static MySingletonQueue sInstance;
    private final RequestQueue mRequestQueue;

    /**
     * Using the application context means the process-long queue keeps no activity alive.
     */
    private MySingletonQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new SoapStack());
    }

    /**
     * Synchronized, so concurrent first calls cannot create two queues. Any context passed after
     * the first call is ignored.
     */
    public static synchronized MySingletonQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MySingletonQueue(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
