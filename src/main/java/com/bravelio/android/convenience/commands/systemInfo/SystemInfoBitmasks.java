/*
 * Declares no fields or methods, so it defines no bit masks.
 */
package com.bravelio.android.convenience.commands.systemInfo;

public class SystemInfoBitmasks {

}
