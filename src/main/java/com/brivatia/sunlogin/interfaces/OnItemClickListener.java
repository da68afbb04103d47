/*
 * Item click and long-click callbacks that pass the parent, the clicked view, the item's data of
 * type T and its position.
 */
package com.brivatia.sunlogin.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T data, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T data, int position);
}
