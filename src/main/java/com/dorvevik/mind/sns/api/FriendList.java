package com.dorvevik.mind.sns.api;

import com.dorvevik.mind.sns.RenrenFriend;

import java.util.ArrayList;

/**
 * The friends loaded so far from a social network, with the paging state.
 */
public class FriendList extends ArrayList<RenrenFriend> {

    private static final long serialVersionUID = 1L;

    private int page;
    private boolean hasMore = true;

    /** Adds a loaded page; an empty page ends the list. */
    public void addPage(java.util.List<RenrenFriend> friends) {
        page++;
        if (friends == null || friends.isEmpty()) {
            hasMore = false;
        } else {
            addAll(friends);
        }
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void reset() {
        clear();
        page = 0;
        hasMore = true;
    }
}
