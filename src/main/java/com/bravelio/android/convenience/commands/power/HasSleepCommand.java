/*
 * Declares listener registration and removal for sleep replies, plus a void, argument-free sleep
 * request.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasSleepResponseListener;

public interface HasSleepCommand
{

    // <summary>
    // Sleep command
    // </summary>

    void addSleepResponseListener(HasSleepResponseListener listener);


    void removeSleepResponseListener(HasSleepResponseListener listener);


    void sleep();

}
