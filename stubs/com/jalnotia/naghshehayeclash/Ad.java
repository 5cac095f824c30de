package com.jalnotia.naghshehayeclash;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: each call logs (tag "Ad") the ad that
 * it would show.
 */
public class Ad {

    static final String TAG = "Ad";

    public static void ShowBanner(Activity activity, RelativeLayout banner) {
        Log.i(TAG, "banner on " + activity.getLocalClassName());
    }

    public static void ShowInterstitial(Activity activity) {
        Log.i(TAG, "interstitial on " + activity.getLocalClassName());
    }

    public static void ShowEndSplash() {
        Log.i(TAG, "end splash");
    }
}
