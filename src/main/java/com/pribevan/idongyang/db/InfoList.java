/*
 * Describes the info_list table, whose rows pair an infoid with a type, and offers a Builder that
 * collects those columns into ContentValues. The lookup query matches on both columns at once, so
 * a row is found only when infoid and type both agree.
 */
package com.pribevan.idongyang.db;

import android.content.ContentValues;

public class InfoList {

    /** Unique ID */
    public static final String ID = "_id";
    /** Entry type: 'type' */
    public static final String TYPE = "type";
    /** Short identity key: 'infoid' */
    public static final String INFOID = "infoid";

    public static final String TABLE = "info_list";
    /**
     * The two placeholders are bound in order: the infoid value first, then the type value.
     */
    public static final String QUERY = "SELECT * FROM info_list WHERE infoid=? and type=?";

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder id(long id) {
            values.put(ID, id);
            return this;
        }

        public Builder type(int type) {
            values.put(TYPE, type);
            return this;
        }

        public Builder infoid(int infoid) {
            values.put(INFOID, infoid);
            return this;
        }

        /**
         * Returns the builder's own ContentValues rather than a copy; calling a setter twice
         * replaces the earlier value for that column.
         */
        public ContentValues build() {
            return values;
        }
    }

}
