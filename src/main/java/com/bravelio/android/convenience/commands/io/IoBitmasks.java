/*
 * Holds only an empty nested class, LedGroups, and declares no constants.
 */
package com.bravelio.android.convenience.commands.io;

public class IoBitmasks
{
	public class LedGroups
    {
        
        
    }
}
