/*
 * Declares only listener add and remove methods for will-sleep notices; it has no request method,
 * so nothing here starts a notice.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasWillSleepNotifyListener;

public interface HasWillSleepNotifyCommand
{

    // <summary>
    // Will Sleep Notify command
    // </summary>

    void addWillSleepNotifyListener(HasWillSleepNotifyListener listener);


    void removeWillSleepNotifyListener(HasWillSleepNotifyListener listener);

}
