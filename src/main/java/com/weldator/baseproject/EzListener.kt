/*
 * No-argument callback; being a fun interface, any lambda can stand for it.
 */
package com.weldator.baseproject

fun interface EzListener {
    fun onListener()
}
