package com.pribevan.idongyang.result.model;

/**
 * A forum thread: count is the number of its floors, content is HTML.
 */
public class PostDetail {

    /**
     * count is the number of floors of the thread. It is separate from views and replies.
     */
    private int count;
    private String title;
    private int views;
    private int replies;
    /**
     * This is HTML, not plain text. Render it or strip its tags before showing it.
     */
    private String content;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public int getViews() {
        return views;
    }

    public int getReplies() {
        return replies;
    }

    public String getContent() {
        return content;
    }
}
