/*
 * Shared base for stats reporters that run their upload as an AsyncTask taking string parameters.
 * It holds the environment, the staging and production URLs, a random per-instance session id and
 * a logger. activate() does nothing until enable() has been called, then defers to the subclass's
 * activateInternal(). The response list and response map are declared here but left for subclasses
 * to create and fill.
 */
package com.bravelio.android.convenience.controls;

import android.os.AsyncTask;

import com.bravelio.android.convenience.HasToy;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.enums.StatsEnvironment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

abstract public class StatsControl extends AsyncTask<String, Void, Void> implements HasStatsControl {

    protected static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    private StatsEnvironment _statsEnvironment;
    /**
     * Starts false in the constructor, so a new instance reports nothing until enable() is called.
     */
    private boolean _isEnabled;

    protected HasToy _toy;
    protected String _stagingURL;
    protected String _productionURL;
    protected String _session;
    protected PrivateUtilities _utilities;
    protected ArrayList<String> _requiredResponses;
    protected HashMap<String, Object> _responseMap;

    public StatsControl(HasToy toy, StatsEnvironment statsEnvironment, String version, String stagingURL, String productionURL) {
        _toy = toy;
        _statsEnvironment = statsEnvironment;

        _utilities = new PrivateUtilities();
        _utilities.setLogPrefix("STATS CONTROL - " + version);

        _stagingURL = stagingURL;
        _productionURL = productionURL;

        _isEnabled = false;
        // One session id per instance; the v2 StatsControl copies it into its payload.
        _session = getRandomUUID();
    }

    @Override
    public StatsEnvironment getStatsEnvironment() {
        return _statsEnvironment;
    }

    @Override
    public boolean getIsEnabled() {
        return _isEnabled;
    }

    @Override
    public void enable() {
        _isEnabled = true;
    }

    @Override
    public void disable() {
        _isEnabled = false;
    }

    @Override
    public void activate() {
        if (!_isEnabled) {
            return;
        }
        activateInternal();
    }

    protected String getStatsUrl() {
        // Any environment other than Production, that is Staging, selects the staging URL.
        return _statsEnvironment == StatsEnvironment.Production ? _productionURL : _stagingURL;
    }

    protected String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    protected String getTimestamp() {
        // The quoted '0000Z' is appended literally after the three millisecond digits, giving
        // seven fractional digits and a Z suffix; the zone is set to UTC next so the Z holds.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    protected abstract void activateInternal();
}
