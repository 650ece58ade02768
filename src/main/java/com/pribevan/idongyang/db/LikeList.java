/*
 * Names the like_list table and its columns, keeps a query that finds rows by likeid, and offers a
 * Builder that puts column values into ContentValues.
 */
package com.pribevan.idongyang.db;

import android.content.ContentValues;

public class LikeList {

    /** Unique ID */
    public static final String ID = "_id";
    /** Short identity key: 'likeid' */
    public static final String LIKEID = "likeid";

    public static final String TABLE = "like_list";
    /**
     * Bind exactly one argument, the likeid, to the ? placeholder.
     */
    public static final String QUERY = "SELECT * FROM like_list WHERE likeid=?";

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder id(long id) {
            values.put(ID, id);
            return this;
        }

        public Builder likeid(int likeid) {
            values.put(LIKEID, likeid);
            return this;
        }

        /**
         * Later setter calls on this builder also change the returned ContentValues, since it is
         * the same object.
         */
        public ContentValues build() {
            return values;
        }
    }

}
