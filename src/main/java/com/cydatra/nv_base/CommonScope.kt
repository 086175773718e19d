package com.cydatra.nv_base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object CommonScope {
    /**
     * A plain Job, not a supervisor: one failing child cancels it, and later launches on mainScope
     * will not run.
     */
    private val job = Job()
    val mainScope = CoroutineScope(Dispatchers.Main + job)
}
