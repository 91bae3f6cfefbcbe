// Stand-in for Room 1.x (android.arch.persistence.room, not served here): a SQLite database opened on first use, created or migrated to its version.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RoomDatabase {
    private SQLiteOpenHelper openHelper;

    /** Schema version, as generated from {@link Database#version()}. */
    protected abstract int getVersion();

    /** Creates every table of a new database at the current version. */
    protected abstract void createAllTables(SupportSQLiteDatabase db);

    void init(Context context, String name, final List<Migration> migrations) {
        // Unlike Room's open helper, this one checks no schema identity hash on open, so a
        // database whose tables differ from the generated schema at the same version opens without
        // error.
        openHelper = new SQLiteOpenHelper(context, name, null, getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createAllTables(db::execSQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Each step takes the migration from the current version that reaches farthest
                // without passing newVersion; a gap throws, and this stub's builder has no
                // destructive fallback to recreate the tables as Room's can.
                for (int version = oldVersion; version < newVersion; ) {
                    Migration step = null;
                    for (Migration migration : migrations) {
                        if (migration.startVersion == version && migration.endVersion <= newVersion
                                && (step == null || migration.endVersion > step.endVersion)) step = migration;
                    }
                    if (step == null) {
                        throw new IllegalStateException("A migration from " + version + " to " + newVersion
                                + " is necessary. Please provide a Migration in the builder.");
                    }
                    step.migrate(db::execSQL);
                    version = step.endVersion;
                }
            }
        };
    }

    private SQLiteDatabase db() {
        return openHelper.getWritableDatabase();
    }

    public Cursor query(String sql, String... args) {
        return db().rawQuery(sql, args);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public void close() {
        openHelper.close();
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;
        private final List<Migration> migrations = new ArrayList<>();

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public Builder<T> addMigrations(Migration... migrations) {
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }

        public T build() {
            String fullPackage = klass.getPackage().getName();
            String implName = klass.getCanonicalName().substring(fullPackage.length() + 1).replace('.', '_') + "_Impl";
            try {
                T database = klass.cast(Class.forName(fullPackage + "." + implName).getDeclaredConstructor().newInstance());
                database.init(context.getApplicationContext(), name, migrations);
                return database;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot find implementation for " + klass.getCanonicalName() + ". " + implName + " does not exist", e);
            }
        }
    }
}
