/*
 * Stats reporting contract: an environment, an enabled flag set by enable and disable, and
 * activate.
 */
package com.bravelio.android.convenience.controls;

import com.bravelio.android.convenience.enums.StatsEnvironment;

public interface HasStatsControl {

    StatsEnvironment getStatsEnvironment();

    boolean getIsEnabled();

    void enable();

    void disable();

    void activate();
}
