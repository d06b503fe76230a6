package com.lornera.duilu.model;

/**
 * One entry of the Me tab menu: its icon, the title shown, the name the click is dispatched on,
 * and whether the row shows its round divider.
 */
public class MenuItem {

    private int iconRes;
    private String title;
    private String name;
    private boolean showRound;

    public MenuItem(int iconRes, String title, String name, boolean showRound) {
        this.iconRes = iconRes;
        this.title = title;
        this.name = name;
        this.showRound = showRound;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public boolean isShowRound() {
        return showRound;
    }
}
