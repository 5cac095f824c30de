/*
 * Plain data holder with a single public, mutable name field.
 */
package com.jalnotia.naghshehayeclash;

public class Models {
    public String name;
}
