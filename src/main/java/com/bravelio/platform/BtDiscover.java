/*
 * Empty marker whose presence in BtClassic marks an active discovery session.
 */
package com.bravelio.platform;

class BtDiscover {
    public BtDiscover () {

    }
}
