/*
 * Holds a user's id, points and level as the JSON converter fills them.
 */
package com.quaremex.palabracorrecta.ui.User;

/**
 * A user as the server sends it.
 */
public class ListUser {

    private String id;
    private int point;
    private int lvl;

    public String getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public int getLvl() {
        return lvl;
    }
}
