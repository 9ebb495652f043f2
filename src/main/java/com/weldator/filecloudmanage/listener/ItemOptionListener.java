/*
 * Callback that passes a chosen item of type T together with the view involved.
 */
package com.weldator.filecloudmanage.listener;

import android.view.View;

public interface ItemOptionListener<T> {

    public void onItemOptionSelectListener(T item, View view);
}
