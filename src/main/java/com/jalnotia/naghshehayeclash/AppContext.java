package com.jalnotia.naghshehayeclash;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: keeps the app context and its preferences (the "fav" list) for the adapters
 * and activities.
 */
public class AppContext extends Application {

    /**
     * Set in onCreate, which runs before any activity is created, so activities can read it
     * statically.
     */
    public static Context GlobalContext;
    public static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext = this;
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
    }
}
