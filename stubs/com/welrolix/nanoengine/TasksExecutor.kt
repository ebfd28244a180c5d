// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TasksExecutor {

    object Exec {
        /**
         * Runs [runnable] after [delayMillis], on the main thread or on a background one. The
         * returned job cancels it while it waits.
         */
        fun executeRunnable(runnable: Runnable, delayMillis: Long, onMainThread: Boolean): Job =
            GlobalScope.launch(if (onMainThread) Dispatchers.Main else Dispatchers.Default) {
                delay(delayMillis)
                runnable.run()
            }
    }
}
