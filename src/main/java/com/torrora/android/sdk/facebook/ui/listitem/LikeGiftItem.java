/*
 * Immutable row of the like gift list; its int fields are drawable resource ids that
 * LikeGiftAdapter passes to setImageResource.
 */
package com.torrora.android.sdk.facebook.ui.listitem;

/**
 * One row of the like gift list. actionIconRes is null when the row shows no action icon.
 */
public class LikeGiftItem {
    private String title;
    private String description;
    private int iconRes;
    /**
     * A boxed Integer rather than an int, so that it can be null.
     */
    private Integer actionIconRes;

    public LikeGiftItem(String title, String description, int iconRes, Integer actionIconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.actionIconRes = actionIconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Integer getActionIconRes() {
        return actionIconRes;
    }
}
