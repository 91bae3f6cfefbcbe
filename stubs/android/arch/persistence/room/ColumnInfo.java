// Stand-in for Room 1.x (android.arch.persistence.room, not served here): names a column.
package android.arch.persistence.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ColumnInfo {
    String name();
}
