package calbelia.safeguard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

    private static void write(ByteArrayOutputStream b, int... bytes) {
        for (int x : bytes) b.write(x);
    }

    /** A GSM SMS-DELIVER PDU from a national number, UCS2 text; with a part header when total > 1. */
    public static byte[] smsPdu(String from, String text, int part, int total) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0, total > 1 ? 0x44 : 0x04, from.length(), 0x81);
        String f = from + "F";
        for (int i = 0; i + 1 < f.length(); i += 2) b.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        write(b, 0, 0x08, 0x21, 0x30, 0x21, 0x21, 0x43, 0x65, 0);
        byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(t.length + (total > 1 ? 6 : 0));
        if (total > 1) write(b, 5, 0, 3, 7, total, part);
        b.write(t, 0, t.length);
        return b.toByteArray();
    }

    /** An m-notification-ind from the number, as WAP push data. */
    public static byte[] mmsNotification(String from) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 0x8C, 0x82, 0x98, 'T', '1', 0, 0x8D, 0x90, 0x89, from.length() + 2, 0x80);
        b.write(from.getBytes(), 0, from.length());
        write(b, 0, 0x8A, 0x80, 0x8E, 0x01, 0x64, 0x88, 0x03, 0x81, 0x01, 0x3C, 0x83);
        b.write("http://mms/1".getBytes(), 0, 12);
        b.write(0);
        return b.toByteArray();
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
