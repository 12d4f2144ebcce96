/*
 * Keeps a process-wide map of Serializable values that is read from one file at first use and
 * rewritten whole after every put and clear. A missing or unreadable file starts an empty map;
 * write errors are only printed, so the map in memory can run ahead of the file.
 */
package com.oblanix.gateway2.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The account's key/value store (the session and the App caches), kept as one serialized map
 * under the app's files dir so it outlives the process.
 */
public class AccountManager {
    private static AccountManager instance;
    private final File file;
    private HashMap<String, Serializable> values;

    private AccountManager(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "account");
        values = load();
    }

    /**
     * The context matters only on the first call, which fixes the file's location.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * The write happens inside the lock, so each put blocks until the whole map is on disk.
     */
    public synchronized void put(String key, Serializable value) {
        values.put(key, value);
        save();
    }

    public String getString(String key) {
        // Throws ClassCastException when the key holds a value that is not a String; an absent key
        // gives null.
        return (String) get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Serializable> load() {
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, Serializable>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
