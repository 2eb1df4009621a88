// Stand-in for Realm Java's Realm (not usable here: its builds need Android-native libraries). It keeps
// the objects of each class in memory and in one Gson JSON file per class under the app's files dir
// (files/realm/<class>.json), so they last across app restarts. Objects go in and come out as copies,
// as with copyToRealmOrUpdate and copyFromRealm. One lock guards all instances and threads.
package io.realm;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final String LOG_TAG = "Realm";
    private static final String SUFFIX = ".json";

    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();

    private static File dir;
    /** Stored objects by class, in the order they were saved. */
    private static final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Opens the store in the files dir of the given context, loading what an earlier run saved. A
     * second call with the same files dir changes nothing.
     */
    public static void init(Context context) {
        File d = new File(context.getFilesDir(), "realm");
        synchronized (LOCK) {
            if (d.equals(dir)) {
                return;
            }
            dir = d;
            tables.clear();
            File[] files = d.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith(SUFFIX)) {
                    continue;
                }
                try {
                    Class<?> c = Class.forName(name.substring(0, name.length() - SUFFIX.length()));
                    Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
                    try {
                        List<Object> rows = GSON.fromJson(in, TypeToken.getParameterized(ArrayList.class, c).getType());
                        if (rows != null) {
                            tables.put(c, rows);
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "skipped " + f + ": " + e);
                }
            }
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (dir == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
        }
        return new Realm();
    }

    public void close() {
        // Nothing is held open: every write reaches its file at once.
    }

    /**
     * Runs the writes of the transaction while holding the store's lock, so no other thread reads or
     * writes in between.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmModel> void copyToRealmOrUpdate(E object) {
        List<E> objects = new ArrayList<>();
        objects.add(object);
        copyToRealmOrUpdate(objects);
    }

    /**
     * Stores a copy of each object. One with the primary key of a stored object replaces it; the
     * others are added at the end.
     */
    public <E extends RealmModel> void copyToRealmOrUpdate(Iterable<E> objects) {
        synchronized (LOCK) {
            List<Class<?>> changed = new ArrayList<>();
            for (E object : objects) {
                Class<?> c = object.getClass();
                List<Object> rows = table(c);
                Object copy = copy(object);
                Field key = primaryKey(c);
                int index = -1;
                for (int i = 0; key != null && i < rows.size() && index < 0; i++) {
                    if (same(read(rows.get(i), key), read(copy, key))) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    rows.set(index, copy);
                } else {
                    rows.add(copy);
                }
                if (!changed.contains(c)) {
                    changed.add(c);
                }
            }
            for (Class<?> c : changed) {
                write(c);
            }
        }
    }

    /** A copy of the object, which later changes to the store don't reach. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) copy(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (LOCK) {
            tables.remove(clazz);
            File f = file(clazz);
            if (f.exists() && !f.delete()) {
                Log.w(LOG_TAG, "could not delete " + f);
            }
        }
    }

    /**
     * The objects of the class: those stored as such, then those linked from any stored object (the
     * cities of the stored provinces, for example), each passing the filters. Copies are returned,
     * with the stored objects they came from in the same order.
     */
    static <E extends RealmModel> RealmResults<E> find(Class<E> clazz, Map<String, Object> filters, int limit) {
        synchronized (LOCK) {
            List<Object> found = new ArrayList<>();
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                if (clazz.isAssignableFrom(table.getKey()) || links(table.getKey(), clazz)) {
                    for (Object row : table.getValue()) {
                        collect(row, clazz, found);
                    }
                }
            }
            RealmResults<E> results = new RealmResults<>();
            for (Object o : found) {
                if (results.size() == limit) {
                    break;
                }
                boolean match = true;
                for (Map.Entry<String, Object> filter : filters.entrySet()) {
                    match = match && same(read(o, field(o.getClass(), filter.getKey())), filter.getValue());
                }
                if (match) {
                    results.add(clazz.cast(copy(o)));
                    results.sources.add(o);
                }
            }
            return results;
        }
    }

    /**
     * Removes the given stored objects from their classes' tables. Objects that are only linked from
     * another object stay with it.
     */
    static void remove(List<Object> stored) {
        synchronized (LOCK) {
            List<Class<?>> changed = new ArrayList<>();
            for (Object o : stored) {
                List<Object> rows = tables.get(o.getClass());
                for (Iterator<Object> it = rows == null ? null : rows.iterator(); it != null && it.hasNext(); ) {
                    if (it.next() == o) {
                        it.remove();
                        if (!changed.contains(o.getClass())) {
                            changed.add(o.getClass());
                        }
                    }
                }
            }
            for (Class<?> c : changed) {
                write(c);
            }
        }
    }

    private static void collect(Object o, Class<?> clazz, List<Object> found) {
        if (clazz.isInstance(o)) {
            found.add(o);
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Object value = read(o, f);
                if (value instanceof RealmModel) {
                    collect(value, clazz, found);
                } else if (value instanceof RealmList) {
                    for (Object linked : (RealmList<?>) value) {
                        collect(linked, clazz, found);
                    }
                }
            }
        }
    }

    /** Whether objects of the class can hold, directly or further down, objects of the other. */
    private static boolean links(Class<?> from, Class<?> to) {
        for (Class<?> c = from; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (RealmList.class.isAssignableFrom(t) && f.getGenericType() instanceof ParameterizedType) {
                    t = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                }
                if (RealmModel.class.isAssignableFrom(t) && (to.isAssignableFrom(t) || (t != from && links(t, to)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Object> table(Class<?> c) {
        List<Object> rows = tables.get(c);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(c, rows);
        }
        return rows;
    }

    private static File file(Class<?> c) {
        return new File(dir, c.getName() + SUFFIX);
    }

    /** Writes the class's table to a new file, then puts it in place of the old one. */
    private static void write(Class<?> c) {
        File f = file(c);
        File tmp = new File(dir, f.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            try {
                GSON.toJson(table(c), out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot rename " + tmp + " to " + f);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Realm could not write " + f, e);
        }
    }

    private static Object copy(Object o) {
        return GSON.fromJson(GSON.toJsonTree(o), o.getClass());
    }

    private static Field primaryKey(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + c.getSimpleName());
    }

    private static Object read(Object o, Field f) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
