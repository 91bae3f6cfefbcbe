/*
 * Gathers a toy's SKU, stats id and MAC address over its command interfaces and posts them once as
 * JSON. activateInternal sends each query the toy supports and records its key in
 * _requiredResponses; each successful response removes its key, unregisters the listener, stores
 * the value in _responseMap and calls uploadStats. Only when every pending key is gone, and a URL
 * suffix exists, is the body built and the task executed, which posts it from doInBackground.
 * Failed responses are ignored, leaving their key pending so no upload happens.
 */
package com.bravelio.android.convenience.controls.v2;

import com.bravelio.android.convenience.HasResponseStatus;
import com.bravelio.android.convenience.HasToy;
import com.bravelio.android.convenience.BravelioUtilities;
import com.bravelio.android.convenience.commands.systemInfo.HasGetMacAddressCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetSkuCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetStatsIdCommand;
import com.bravelio.android.convenience.enums.StatsEnvironment;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListenerArgs;
import com.bravelio.android.convenience.toys.HasSpecdrumsToy;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsControl extends com.bravelio.android.convenience.controls.StatsControl implements
        HasGetSkuResponseListener,
        HasGetStatsIdResponseListener,
        HasGetMacAddressResponseListener {

    private static final String STAGING_URL = "https://warehouse-staging.platform.example/api/v1/ingress";
    private static final String PRODUCTION_URL = "https://warehouse.platform.example/api/v1/ingress";

    /**
     * Set only for HasSpecdrumsToy toys; otherwise it stays null and uploadStats returns early, so
     * other toys never upload.
     */
    private String _urlSuffix;

    public StatsControl(HasToy toy) {
        // Always Production, so getStatsUrl picks the production URL.
        super(toy, StatsEnvironment.Production, "V2", STAGING_URL, PRODUCTION_URL);
        // Every payload field is seeded here, so keys the toy cannot answer still go out with
        // these defaults.
        _responseMap = new HashMap<>();
        _responseMap.put("ID", getRandomUUID());
        _responseMap.put("BotID", "");
        _responseMap.put("FcbCrc", "");
        _responseMap.put("MACAddress", "");
        _responseMap.put("Mode", NULL_UUID);
        _responseMap.put("SKU", "");
        _responseMap.put("SerialNumber", "");
        _responseMap.put("Session", _session);
        // Taken once at construction, so the uploaded timestamp marks when this control was
        // created, not when it posted.
        _responseMap.put("Timestamp", getTimestamp());

        _requiredResponses = new ArrayList<>();

        if (toy instanceof HasSpecdrumsToy) {
            _urlSuffix = "specdrums";
        }
    }

    @Override
    protected void activateInternal() {
        collectStats();
    }

    private void collectStats() {
        if (_toy instanceof HasGetSkuCommand) {
            // The key is added before the command is sent so the response handler finds it to
            // remove; a toy with none of these three interfaces never reaches uploadStats, so
            // nothing uploads.
            _requiredResponses.add("SKU");
            HasGetSkuCommand toy = (HasGetSkuCommand) _toy;
            toy.addGetSkuResponseListener(this);
            toy.getSku();
        }

        if (_toy instanceof HasGetStatsIdCommand) {
            _requiredResponses.add("BotID");
            HasGetStatsIdCommand toy = (HasGetStatsIdCommand) _toy;
            toy.addGetStatsIdResponseListener(this);
            toy.getStatsId();
        }

        if (_toy instanceof HasGetMacAddressCommand) {
            _requiredResponses.add("MACAddress");
            HasGetMacAddressCommand toy = (HasGetMacAddressCommand) _toy;
            toy.addGetMacAddressResponseListener(this);
            toy.getMacAddress();
        }
    }

    private void uploadStats() {

        // Any key still pending means another response is outstanding; the last successful
        // response to arrive is the one that gets past this check.
        if (!_requiredResponses.isEmpty()) {
            return;
        }

        if (BravelioUtilities.isNullOrWhiteSpace(_urlSuffix)) {
            return;
        }

        try {
            String body = buildBody();
            // execute runs doInBackground off the calling thread with the body as params[0]; an
            // AsyncTask instance can be executed only once.
            this.execute(body);
        }
        catch (Exception ex) {
            _utilities.error("Error uploading stats: " + ex.getMessage());
        }
    }

    /**
     * Produces {"Connect":[{...fields...}]}: the whole response map becomes one object inside a
     * single-element array.
     */
    private String buildBody() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonData = new JSONObject();

        for (Map.Entry<String, Object> entry : _responseMap.entrySet()) {
            jsonData.put(entry.getKey(), entry.getValue());
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonData);

        jsonRequest.put("Connect", jsonArray);

        return jsonRequest.toString();
    }

    @Override
    public void getSkuResponse(HasResponseStatus responseStatus, HasGetSkuResponseListenerArgs responseListenerArgs) {
        // On failure the listener stays registered and SKU stays pending, so the upload waits for
        // a later successful response.
        if (!responseStatus.getIsSuccessful()) { return; }

        _requiredResponses.remove("SKU");
        ((HasGetSkuCommand) _toy).removeGetSkuResponseListener(this);

        _responseMap.put("SKU", responseListenerArgs.getSku());

        uploadStats();
    }

    @Override
    public void getStatsIdResponse(HasResponseStatus responseStatus, HasGetStatsIdResponseListenerArgs responseListenerArgs) {
        if (!responseStatus.getIsSuccessful()) { return; }

        _requiredResponses.remove("BotID");
        ((HasGetStatsIdCommand) _toy).removeGetStatsIdResponseListener(this);

        _responseMap.put("BotID", responseListenerArgs.getStatsId());

        uploadStats();
    }

    @Override
    public void getMacAddressResponse(HasResponseStatus responseStatus, HasGetMacAddressResponseListenerArgs responseListenerArgs) {
        if (!responseStatus.getIsSuccessful()) { return; }

        _requiredResponses.remove("MACAddress");
        ((HasGetMacAddressCommand) _toy).removeGetMacAddressResponseListener(this);

        _responseMap.put("MACAddress", responseListenerArgs.getMacAddress());

        uploadStats();
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            // Example: the production base plus "/specdrums" forms the endpoint.
            String url = this.getStatsUrl() + "/" + _urlSuffix;
            URL statsUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) statsUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // The JSON body built by buildBody.
            String content = params[0];

            _utilities.log("Uploading to " + statsUrl.toString() + ": " + content);

            wr.writeBytes(content);
            wr.flush();
            wr.close();

            // Reading the response code completes the request; the result is only logged.
            _utilities.log("Results: " + connection.getResponseMessage() + " (" + String.valueOf(connection.getResponseCode()) + ")");

            connection.disconnect();
        } catch (Exception ex) {
            _utilities.error("Error uploading stats: " + ex.getMessage());
        }

        return null;
    }
}
