// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/** Tokens made locally from a random id kept in SharedPreferences "gms-iid": stable per install. */
public class InstanceID {
    private static final String PREFS = "gms-iid";
    private static final String KEY_ID = "id";
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) { return new InstanceID(context); }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id + ":" + authorizedEntity + ":" + scope;
    }

    /** Forgets the id, so the next getToken gives a new token. */
    public void deleteInstanceID() throws IOException { prefs.edit().remove(KEY_ID).commit(); }
}
