package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.Person;

/**
 * What a message from WeChat carries: its type (1 a friend's gift, else a request) and the friend.
 */
public class PayResponse {

    private final int type;
    private final Person friend;

    public PayResponse(int type, Person friend) {
        this.type = type;
        this.friend = friend;
    }

    public int getType() {
        return type;
    }

    public Person getFriend() {
        return friend;
    }
}
