// Stand-in for DBFlow 4 (not served by Maven Central): opens one database per @Database class and finds each model's adapter (model class name + "_Table").
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new ConcurrentHashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new ConcurrentHashMap<>();

    private FlowManager() { }

    /** A new application context (a new Robolectric test) closes and forgets the open databases and adapters. */
    public static synchronized void init(FlowConfig config) {
        if (context != null && context != config.getContext()) {
            for (DatabaseDefinition database : databases.values()) database.close();
            databases.clear();
            adapters.clear();
        }
        context = config.getContext();
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databases.computeIfAbsent(databaseClass, c -> new DatabaseDefinition(context, c));
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null) throw new IllegalStateException(table.getName() + " has no @Table(database = ...)");
        return getDatabase(annotation.database());
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        getModelAdapter(table);
        return getDatabaseForTable(table).getWritableDatabase();
    }

    /** The adapter's table is created (CREATE TABLE IF NOT EXISTS) when it is first looked up. */
    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(table);
        if (adapter != null) return adapter;
        DatabaseDefinition database = getDatabaseForTable(table);
        try {
            adapter = (ModelAdapter<T>) Class.forName(table.getName() + "_Table", true, table.getClassLoader())
                    .getConstructor(DatabaseDefinition.class).newInstance(database);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No adapter for " + table.getName(), e);
        }
        database.getWritableDatabase().execSQL(adapter.getCreationQuery());
        adapters.put(table, adapter);
        return adapter;
    }
}
