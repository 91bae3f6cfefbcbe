// Stand-in for android.arch.persistence.db (Room 1.x, not served here): the database a migration works on.
package android.arch.persistence.db;

public interface SupportSQLiteDatabase {
    void execSQL(String sql);
}
