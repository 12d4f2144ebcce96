package com.oblanix.gateway2.ui.widget.view.menu;

/** One row of a TopRightMenu: an icon and a text. */
public class MenuItem {
    /**
     * A drawable resource id, passed to ImageView.setImageResource when the menu is shown.
     */
    private int icon;
    private String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
