package com.pelrotro.divineliturgy.utils;

/**
 * One side-navigation row: its title and the resource id of its icon (-1 when there is none).
 */
public class NavDrawerItem {

    private final String title;
    private final int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
