package calbelia.safeguard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's own data (contacts, call log, SMS) that a test gives: rows per content URI, served
 * to the app through its ContentResolver. Queries return every row of the URI in the columns asked.
 */
public class PhoneData extends ContentProvider {
    private static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<String, List<Map<String, Object>>>();

    /** Serves these authorities (e.g. "com.android.contacts", "call_log", "sms") from the rows given. */
    public static void install(String... authorities) {
        for (String a : authorities) {
            Robolectric.setupContentProvider(PhoneData.class, a);
        }
    }

    /** Adds a row to uri: alternating column names and values. */
    public static void add(String uri, Object... namesAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            row.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        rows(Uri.parse(uri)).add(row);
    }

    public static List<Map<String, Object>> rows(Uri uri) {
        String key = uri.getAuthority() + uri.getPath();
        if (!ROWS.containsKey(key)) {
            ROWS.put(key, new ArrayList<Map<String, Object>>());
        }
        return ROWS.get(key);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Map<String, Object>> rows = rows(uri);
        if (projection == null) {
            projection = rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor c = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : values.keySet()) {
            row.put(k, values.get(k));
        }
        List<Map<String, Object>> rows = rows(uri);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> rows = rows(uri);
        int n = rows.size();
        if (args == null || args.length == 0) {
            rows.clear();
            return n;
        }
        List<Map<String, Object>> keep = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (!row.values().contains(args[0]) && !row.values().toString().contains(args[0])) {
                keep.add(row);
            }
        }
        rows.retainAll(keep);
        return n - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
