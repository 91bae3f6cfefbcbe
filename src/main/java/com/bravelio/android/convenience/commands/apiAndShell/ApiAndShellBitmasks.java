/*
 * Declares an empty public class with no fields, methods or constants.
 */
package com.bravelio.android.convenience.commands.apiAndShell;

public class ApiAndShellBitmasks
{
	
}
