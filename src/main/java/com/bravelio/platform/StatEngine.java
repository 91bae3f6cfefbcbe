/*
 * Sends a JSON body by HTTP POST on a background AsyncTask and, when the server answers with a 2xx
 * status, reports back through a native callback. SendHttpRequest creates one shared instance on
 * first use and passes the URL, the body and two native handles through TaskParams to the task.
 * The task hands the same two handles unchanged to successCallback. Network failures are only
 * printed and produce no callback.
 */
package com.bravelio.platform;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StatEngine {

    private static StatEngine _statEngine;

    public StatEngine() {

    }

    public void HandleHttpRequest(String urlInput, String data, long callbackPtr, long sistrObject) {
        TaskParams params = new TaskParams(data, urlInput, callbackPtr, sistrObject);
        new HttpRequestTask().execute(params);
    }

    /**
     * The first call creates the shared instance; later calls reuse it.
     */
    public static void SendHttpRequest(String url, String data, long callbackPtr, long sistrObject) {
        if (_statEngine == null) {
            _statEngine = new StatEngine();
        }

        _statEngine.HandleHttpRequest(url, data, callbackPtr, sistrObject);
    }

    private static class TaskParams {
        TaskParams(String _body, String _url, long callbackPtr, long _sistrObject) {
            body = _body;
            url = _url;
            sistrObject = _sistrObject;
            this.callbackPtr = callbackPtr;
        }

        String body;
        String url;
        long sistrObject;
        long callbackPtr;
    }

    /**
     * Implemented in native code; it is invoked from doInBackground, so it runs on the task's
     * background thread, not the UI thread.
     */
    native void successCallback(long callbackPtr, long sistrObject);

    private class HttpRequestTask extends AsyncTask<TaskParams, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(TaskParams... params) {
            // HTTP Post
            String message = params[0].body;

            try {
                URL url = new URL(params[0].url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");

                // Writes the body as raw UTF-8 bytes; write adds no length prefix or other
                // framing.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.write(message.getBytes("UTF-8"));
                printout.flush();
                printout.close();

                int response = urlConnection.getResponseCode();

                // Only codes 200 through 299 count as success; for example, 204 triggers the
                // callback, while 301 or 500 do not.
                if(response >= 200 && response < 300) {
                    successCallback(params[0].callbackPtr, params[0].sistrObject);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String message) {
        }
    }
}
