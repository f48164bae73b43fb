package com.fenviza.inrestoc.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object KotlinUtils {
    /**
     * Runs the block on the IO dispatcher; the caller awaits the result from its own coroutine.
     */
    fun <T> asyncTask(block: () -> T): Deferred<T> {
        return GlobalScope.async(Dispatchers.IO) { block() }
    }
}
