// Stand-in for Firebase's DatabaseReference: a node of the local JSON file (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    /**
     * Splits on "/" with no check of key characters, unlike Firebase, which throws on an invalid
     * path.
     */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(Arrays.asList(path));
        p.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(p.toArray(new String[0]));
    }

    /**
     * Reads the file of the system property firebase.database.file (default
     * stubs/data/firebase.json) now; the listener is called later on the main looper.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        File file = new File(System.getProperty("firebase.database.file", "stubs/data/firebase.json"));
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (String key : path) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            // A missing node goes to onCancelled, unlike Firebase, which calls onDataChange with a
            // snapshot whose value is null.
            if (node == null) {
                throw new Exception("No node at /" + String.join("/", path));
            }
            final DataSnapshot snapshot = new DataSnapshot(convert(node));
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError(e.toString()));
                }
            });
        }
    }

    /** JSON to the values Firebase hands out: ArrayList, HashMap, Long for integers, null. */
    private static Object convert(Object json) {
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(convert(a.opt(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(o.opt(key)));
            }
            return map;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
