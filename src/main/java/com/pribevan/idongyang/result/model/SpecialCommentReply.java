package com.pribevan.idongyang.result.model;

/**
 * A reply to a special's comment: a comment reply, plus praising, kept by the client.
 */
public class SpecialCommentReply extends replaylistInfo {

    /**
     * This is client state alongside the inherited praise. It starts false and the server does not
     * send it.
     */
    private boolean praising;

    public boolean isPraising() {
        return praising;
    }
}
