/*
 * Holds one gift's title, description, invite progress against a target and three state flags. All
 * are set in the constructor and only read afterwards, and the two info methods build text from
 * them.
 */
package com.torrora.android.sdk.facebook.ui.model;

/**
 * One gift as the gift lists receive it.
 */
public class GiftItem {
    private String title;
    private String description;
    /**
     * Progress and target are stored as given; nothing checks that progress stays between 0 and
     * the target.
     */
    private int inviteProgress;
    private int inviteTarget;
    private boolean claimed;
    private boolean inviteClaimable;
    private boolean likeClaimable;

    public GiftItem(String title, String description, int inviteProgress, int inviteTarget,
                    boolean claimed, boolean inviteClaimable, boolean likeClaimable) {
        this.title = title;
        this.description = description;
        this.inviteProgress = inviteProgress;
        this.inviteTarget = inviteTarget;
        this.claimed = claimed;
        this.inviteClaimable = inviteClaimable;
        this.likeClaimable = likeClaimable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getInviteProgress() {
        return inviteProgress;
    }

    public int getInviteTarget() {
        return inviteTarget;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public boolean isInviteClaimable() {
        return inviteClaimable;
    }

    public boolean isLikeClaimable() {
        return likeClaimable;
    }

    // Never null, as it is logged.
    public String getInviteInfo() {
        // With progress 1 and target 3 this gives "1/3", the text the invite list shows for an
        // unfinished gift.
        return inviteProgress + "/" + inviteTarget;
    }

    // Never null, as it is logged.
    public String getLikeInfo() {
        // A null title comes back as the four letters "null", since String.valueOf takes it as an
        // Object.
        return String.valueOf(title);
    }
}
