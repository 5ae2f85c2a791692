/*
 * Holds one post as the JSON converter fills it, field by field with matching key names, and
 * exposes it only through getters; yes and no are its vote counts.
 */
package com.quaremex.palabracorrecta.ui.Post;

/**
 * A post as the server sends it. state is 0 while awaiting approval, 1 approved, 2 rejected.
 */
public class GetSet_Post {

    /**
     * Fields are filled from JSON keys of the same name, so renaming one silently leaves it at its
     * default.
     */
    private int id;
    private String name;
    private String photo;
    private String text;
    private int comment;
    private String date;
    private String photo_post;
    private int yes;
    private int no;
    private int state;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getText() {
        return text;
    }

    public int getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto_post() {
        return photo_post;
    }

    public int getYes() {
        return yes;
    }

    public int getNo() {
        return no;
    }

    public int getState() {
        return state;
    }
}
