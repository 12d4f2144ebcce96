/*
 * Every call reaches SQLite through db(), which opens a new helper whenever LitePalApplication
 * reports a different context, and issues CREATE TABLE IF NOT EXISTS the first time each model
 * class is used with that helper. Reads build each row with newInstance, copy the columns onto the
 * fields that fields() picks, and pass the row id to setId. setId keeps that id in baseObjId, so a
 * later save() on the same object updates its row instead of inserting a new one.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement for LitePal's DataSupport over Android's SQLite, with the calls the app makes. Each
 * model class is one table named after the class; its fields, by their names, are the columns, and
 * "id" is the autoincrement key.
 */
public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> created = new HashSet<>();
    private transient long baseObjId;

    /**
     * Inserts the row, or updates it when this object was saved or loaded before.
     */
    public synchronized boolean save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = values(this);
        if (baseObjId > 0) {
            db.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            setId(this, db.insert(getClass().getSimpleName(), null, values));
        }
        return baseObjId > 0;
    }

    /**
     * Updates the rows that match the conditions (a where clause, then its values), or inserts
     * this object when none does.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        String table = getClass().getSimpleName();
        SQLiteDatabase db = db(getClass());
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        try (Cursor c = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id")) {
            if (c.moveToFirst()) {
                db.update(table, values(this), conditions[0], args);
                setId(this, c.getLong(0));
                return true;
            }
        }
        baseObjId = 0;
        return save();
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, null, "id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null, "id");
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 0 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db(modelClass).delete(modelClass.getSimpleName(), where, args);
    }

    /**
     * Saves every model in one transaction, in the collection's order.
     */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db(collection.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] columns, String where, String[] args, String orderBy) {
        List<T> result = new ArrayList<>();
        try (Cursor c = db(modelClass).query(modelClass.getSimpleName(), columns, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : fields(modelClass)) {
                    int index = c.getColumnIndex(field.getName());
                    if (index >= 0 && !c.isNull(index)) {
                        field.set(model, read(c, index, field.getType()));
                    }
                }
                int idIndex = c.getColumnIndex("id");
                if (idIndex >= 0) {
                    setId((DataSupport) model, c.getLong(idIndex));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static SQLiteDatabase db(Class<?> modelClass) {
        if (helperContext != LitePalApplication.getContext()) {
            if (helper != null) {
                helper.close();
            }
            helperContext = LitePalApplication.getContext();
            created.clear();
            // The database name and version are fixed here, whereas LitePal reads them from its
            // litepal.xml. onUpgrade is empty and tables are only created when absent, so a field
            // added to a model later gets no column.
            helper = new SQLiteOpenHelper(helperContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(modelClass.getName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /**
     * The persisted fields: instance fields of the model and its parents below DataSupport, of a
     * primitive or String type, except id.
     */
    private static List<Field> fields(Class<?> modelClass) {
        // Only primitive and String fields become columns here. LitePal also stores fields such as
        // Date or boxed numbers, and models linked by association, all of which this stub skips.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.getName().equals("id")
                        || !(field.getType().isPrimitive() || field.getType() == String.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static ContentValues values(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Character) {
                    values.put(field.getName(), (int) (Character) value);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int index, Class<?> type) {
        if (type == String.class) {
            return c.getString(index);
        } else if (type == int.class) {
            return c.getInt(index);
        } else if (type == long.class) {
            return c.getLong(index);
        } else if (type == short.class) {
            return c.getShort(index);
        } else if (type == byte.class) {
            return (byte) c.getInt(index);
        } else if (type == boolean.class) {
            return c.getInt(index) != 0;
        } else if (type == char.class) {
            return (char) c.getInt(index);
        } else if (type == float.class) {
            return c.getFloat(index);
        }
        return c.getDouble(index);
    }

    /**
     * Records the row id on the object and, where the model has one, in its int or long id field.
     */
    private static void setId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(model, (int) id);
                } else if (field.getType() == long.class) {
                    field.setLong(model, id);
                }
                return;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // look in the parent
            }
        }
    }

    /**
     * Uses the constructor with the fewest parameters, given default values, as models such as
     * Favorites have no no-argument one.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> ctor : modelClass.getDeclaredConstructors()) {
            if (best == null || ctor.getParameterTypes().length < best.getParameterTypes().length) {
                best = ctor;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        best.setAccessible(true);
        return (T) best.newInstance(args);
    }
}
