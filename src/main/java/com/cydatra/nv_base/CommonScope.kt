package com.cydatra.nv_base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CommonScope {
    /**
     * A supervisor: one failing child does not cancel it, so later launches on mainScope still run.
     */
    private val job = SupervisorJob()
    val mainScope = CoroutineScope(Dispatchers.Main + job)
}
