package com.jalnotia.naghshehayeclash;

import java.util.ArrayList;

/**
 * In-memory copy of the favourite image paths, mirrored to the "fav" preference as JSON.
 */
public class Fav_Array {
    /**
     * Lives as long as the process; AppTest resets it before each test.
     */
    public static ArrayList<String> faveeee = new ArrayList<String>();
}
