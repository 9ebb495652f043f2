/*
 * Callback receiving one item of type T; as a fun interface, a lambda can implement it.
 */
package com.weldator.baseproject.listener

fun interface EzItemListener<T> {
    fun onListener(item: T)
}
