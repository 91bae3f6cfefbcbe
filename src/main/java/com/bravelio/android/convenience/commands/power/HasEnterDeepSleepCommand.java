package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasEnterDeepSleepResponseListener;

/**
 * Implementations send the Enter Deep Sleep request and report each response to the listeners
 * registered through this interface.
 */
public interface HasEnterDeepSleepCommand
{

    // <summary>
    // Enter Deep Sleep command
    // </summary>

    void addEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listener);


    /**
     * Listeners are removed individually; removing one does not cancel a request already sent.
     */
    void removeEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listener);


    // <summary>
    // <param name="delayInSeconds">
    // The delay requested before going to sleep.
    // </param>
    void enterDeepSleep(short delayInSeconds);

}
