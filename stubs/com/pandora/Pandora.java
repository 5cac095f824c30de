package com.pandora;

/**
 * Stand-in for the splash-ad library, which is not rebuilt here: no splash ad is ever ready, so
 * the app shows its interstitial instead.
 */
public class Pandora {

    private static final Pandora INSTANCE = new Pandora();

    public static Pandora get() {
        return INSTANCE;
    }

    /**
     * Fixed at false in this stub, so callers always take the not-ready path.
     */
    public boolean is_Splash_Code_Ready() {
        return false;
    }
}
