package com.dorvevik.mind.sns.base;

/**
 * The friends of the ask-a-friend screen.
 */
public class FriendList extends com.dorvevik.mind.sns.api.FriendList {

    private static final long serialVersionUID = 1L;
}
