/*
 * Names the comment_list table and its columns, keeps a lookup query keyed by commentid, and
 * offers a Builder that gathers column values into one ContentValues for a database insert or
 * update.
 */
package com.pribevan.idongyang.db;

import android.content.ContentValues;

public class CommentList {

    /** Unique ID */
    public static final String ID = "_id";
    /** Short identity key: 'commentid' */
    public static final String COMMENTID = "commentid";

    public static final String TABLE = "comment_list";
    /**
     * The single ? is bound to a commentid value, and the query returns every column of the
     * matching rows.
     */
    public static final String QUERY = "SELECT * FROM comment_list WHERE commentid=?";

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder id(long id) {
            values.put(ID, id);
            return this;
        }

        public Builder commentid(int commentid) {
            values.put(COMMENTID, commentid);
            return this;
        }

        /**
         * Hands back the same ContentValues instance each time, so setter calls made after build()
         * still change the values already returned.
         */
        public ContentValues build() {
            return values;
        }
    }

}
