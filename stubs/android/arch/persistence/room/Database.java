// Stand-in for Room 1.x (android.arch.persistence.room, not served here): marks a database class with its tables and schema version.
package android.arch.persistence.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Database {
    Class<?>[] entities();

    int version();
}
