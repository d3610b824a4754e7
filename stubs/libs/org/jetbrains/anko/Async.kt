// Small stand-in for Anko (anko-commons, not served by Maven Central), written from this app's calls.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: a weak reference to the receiver it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundPool = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }

/** Runs task on a background thread. A throwable goes to exceptionHandler when one is given. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundPool.submit<Unit> {
        try {
            context.task()
        } catch (thrown: Throwable) {
            // Without a handler, this stub rethrows into the returned Future; Anko swallows the
            // throwable, and by default first prints its stack trace.
            if (exceptionHandler == null) throw thrown
            exceptionHandler(thrown)
        }
    }
}

/** Runs f with the receiver on the main thread; false (and nothing runs) if the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
