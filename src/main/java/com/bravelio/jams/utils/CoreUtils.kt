/*
 * Small Android helpers: converting dp to pixels, classing a device as a tablet by its screen-size
 * bucket, and checking network reachability asynchronously. InternetCheck starts itself when
 * constructed. It tries a TCP connect on a background thread and hands the Boolean result to its
 * callback through onPostExecute, which AsyncTask runs on the main thread.
 */
package com.bravelio.jams.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.AsyncTask

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class CoreUtils {
    companion object {
        /**
         * Uses the system display density rather than a Context's, and truncates; 10 dp at density
         * 2.625 gives 26.25, returned as 26.
         */
        fun dpToPx(dp: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            return (dp * density).toInt()
        }

        // Large and extra-large screens count as tablets
        fun isTablet(context: Context): Boolean {
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        class InternetCheck(private val onInternetChecked: (internet: Boolean) -> Unit) :
            AsyncTask<Void?, Void?, Boolean>() {
            init {
                // Executing in init means constructing the object runs the check; an AsyncTask
                // runs only once, so each new check needs a new instance.
                execute()
            }

            override fun doInBackground(vararg voids: Void?): Boolean {
                return try {
                    val sock = Socket()
                    val socketAddress =
                        InetSocketAddress(System.getProperty("jams.connectionTestUrl", Constants.CONNECTION_TEST_URL), Constants.CONNECTION_TEST_PORT)
                    // Blocks for up to CONNECTION_TIMEOUT ms; a timeout throws
                    // SocketTimeoutException, an IOException, so it yields false.
                    sock.connect(socketAddress, Constants.CONNECTION_TIMEOUT)
                    sock.close()
                    true
                } catch (e: IOException) {
                    false
                }
            }

            override fun onPostExecute(internet: Boolean) {
                onInternetChecked(internet)
            }
        }
    }
}
