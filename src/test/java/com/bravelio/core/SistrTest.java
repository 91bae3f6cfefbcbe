/*
 * Sistr, given a line lacking the type and colon, leaves name null and string empty instead of
 * throwing; a:toyfound yields the name toyfound.
 */
package com.bravelio.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The core's SISTR line parser. */
public class SistrTest {
    @Test
    public void aLineWithoutTypeAndColonIsResetNotThrown() {
        Sistr sistr = new Sistr("toyfound");
        assertNull(sistr.getName());
        assertEquals("", sistr.getString());
        assertEquals("toyfound", new Sistr("a:toyfound").getName());
    }
}
