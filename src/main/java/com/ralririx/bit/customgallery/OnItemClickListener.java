/*
 * Callback that the adapters invoke with the tapped view and that row's ImageData; the adapters
 * register it through setClickListener typed to Object.
 */
package com.ralririx.bit.customgallery;

import android.view.View;

public interface OnItemClickListener<T> {

    public void onItemClick(View v, T i);

}
