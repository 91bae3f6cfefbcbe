/*
 * Declares add and remove methods for charger state listeners, plus a void request with no
 * arguments.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasGetChargerStateResponseListener;

public interface HasGetChargerStateCommand
{

    // <summary>
    // Get Charger State command
    // </summary>

    void addGetChargerStateResponseListener(HasGetChargerStateResponseListener listener);


    void removeGetChargerStateResponseListener(HasGetChargerStateResponseListener listener);


    void getChargerState();

}
