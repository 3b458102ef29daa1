package com.meldetro.libutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rantaz.sgquoteslife.R;

/**
 * Reads and writes the app's preferences in the SharedPreferences file "siga". Both argument orders are kept: key first
 * (read(key, default), write(key, value)) and value first (read(0, key), write(value, key)).
 */
public class PrefsHelper {
    public final Context context;
    public final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("siga", Context.MODE_PRIVATE);
    }

    public boolean read(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

    public int read(String key, int defValue) { return prefs.getInt(key, defValue); }

    public long read(String key, long defValue) { return prefs.getLong(key, defValue); }

    public String read(String key, String defValue) { return prefs.getString(key, defValue); }

    public int read(int defValue, String key) { return prefs.getInt(key, defValue); }

    public void write(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    public void write(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    public void write(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    public void write(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public void write(int value, String key) { write(key, value); }

    public void write(boolean value, String key) { write(key, value); }

    public String getUsercode() { return prefs.getString("usercode", ""); }

    /** Host of the content server, as the Retrofit APIs reach it. */
    public String getDomain() {
        return android.net.Uri.parse(System.getProperty("siga.base_url", "http://dev.example")).getAuthority();
    }

    public String getAppId() { return context.getString(R.string.app_id); }
}
