package com.fenviza.inrestoc.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds all the database mapping files
 */
public class FenviZaContract {

    /**
     * Used in the URI matcher, in every content URI and in the MIME types, so changing it changes
     * all of them.
     */
    public static final String CONTENT_AUTHORITY = "com.fenviza.inrestoc";

    // Base for all the uri
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_RESTAURANT = "restaurant";

    /**
     * Restaurant details holder
     */
    public static final class Restaurant implements BaseColumns {//add base columns for _Id

        // Uri
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_RESTAURANT).build();

        /**
         * In addition to CONTENT_URI, there is a specific uri for a specific row by id
         */
        public static Uri buildRestaurantUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        //Content provider control type
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/" + CONTENT_AUTHORITY
                + "/" + PATH_RESTAURANT;//indicates all restaurants. Eg: ../restaurant

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/" + CONTENT_AUTHORITY
                + "/" + PATH_RESTAURANT;//indicates only one restaurant item from restaurant. Eg: ../restaurant/2

        /**
         * The table name reuses the path segment, so renaming the path also renames the table,
         * which existing databases would not have without a schema version change.
         */
        public static final String TABLE_NAME = PATH_RESTAURANT;

        /**
         * Database column for database table {@value TABLE_NAME} for restaurant name.
         * <p>Type : TEXT</p>
         */
        public static final String COLUMN_REST_NAME = "rest_name";
    }

}
