// Stand-in for Room 1.x (android.arch.persistence.room, not served here): names the converters of a class's columns.
package android.arch.persistence.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface TypeConverters {
    Class<?>[] value();
}
