/*
 * Holds a title returned by toString and a separate tag read through getTag.
 */
package com.pelrotro.divineliturgy.utils;

public class StringWithTag {
    private String titleText;
    private String idText;

    public StringWithTag(String t, String tag) {
        titleText = t;
        idText = tag;
    }

    public String toString() {
        return titleText;
    }

    public String getTag() {
        return idText;
    }
}
