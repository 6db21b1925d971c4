/*
 * Answers content queries for one authority with a collection path and a numeric item path, and
 * serves both the same way. A query whose selection is exactly localid=0 gets a one-row in-memory
 * cursor with year, month, day and islunar taken from the user's own stored info. Any other query
 * runs against the zremind table with the caller's projection, selection, arguments and sort
 * order. Inserts, updates and deletes change nothing.
 */
package com.dorvevik.mind.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;

public class PersonProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    public static final Uri CONTENT_URI = Uri.parse("content://com.octinn.provider.Person/person");
    private PersonDbHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.octinn.provider.Person", "person", 1);
        uriMatcher.addURI("com.octinn.provider.Person", "person/#", 2);
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String result;
        switch (uriMatcher.match(uri)) {
            case 1:
                result = "vnd.android.cursor.dir/vnd.octinn.person";
                break;
            case 2:
                result = "vnd.android.cursor.item/vnd.octinn.person";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return uri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new PersonDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                // Only an exact string match takes this path. For example, localid = 0 written
                // with spaces goes to the database instead.
                if ("localid=0".equals(selection)) {
                    MatrixCursor mCursor = new MatrixCursor(new String[]{"year", "month", "day", "islunar"});
                    Person p = PrefUtils.getMyInfo(getContext());
                    mCursor.addRow(new Object[]{p.getYear(), p.getMonth(), p.getDay(), p.getLunarFlag()});
                    cursor = mCursor;
                } else {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    cursor = db.query("zremind", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    // Registers the cursor for change notifications on the requested URI.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        return 0;
    }
}
