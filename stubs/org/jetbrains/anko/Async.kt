// Stand-in for Anko Commons (org.jetbrains.anko, not served here): background tasks and hops to the UI thread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Threads are unbounded here; Anko's executor uses a fixed-size pool.
 */
private val executor = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMain(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t) ?: t.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    onMain { f(ref) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMain { f() }
