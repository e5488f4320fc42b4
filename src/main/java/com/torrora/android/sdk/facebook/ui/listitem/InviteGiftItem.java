/*
 * Immutable row of the invite gift list: title, description, an icon resource passed to
 * setImageResource, an optional action icon, and progress toward a target. InviteGiftAdapter
 * prints the last two as progress/target.
 */
package com.torrora.android.sdk.facebook.ui.listitem;

/**
 * One row of the invite gift list. actionIconRes is null when the row shows no action icon.
 */
public class InviteGiftItem {
    private String title;
    private String description;
    private int iconRes;
    /**
     * A boxed Integer rather than an int, so that it can be null.
     */
    private Integer actionIconRes;
    /**
     * Nothing ties progress to target, so progress may exceed target or target may be zero; the
     * row just prints both.
     */
    private int progress;
    private int target;

    public InviteGiftItem(String title, String description, int iconRes, Integer actionIconRes,
                          int progress, int target) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.actionIconRes = actionIconRes;
        this.progress = progress;
        this.target = target;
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

    public int getProgress() {
        return progress;
    }

    public int getTarget() {
        return target;
    }
}
