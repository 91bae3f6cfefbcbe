// Stand-in for Room 1.x (android.arch.persistence.room, not served here): marks a DAO delete by primary key.
package android.arch.persistence.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Delete {}
