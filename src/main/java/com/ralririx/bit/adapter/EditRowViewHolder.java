/*
 * Holds a recycled row for TextEditAdapter, looking up its single EditText once when the holder is
 * created so each bind can reuse it.
 */
package com.ralririx.bit.adapter;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;

public class EditRowViewHolder extends RecyclerView.ViewHolder {
    public EditText editText;

    public EditRowViewHolder(View v) {
        super(v);
        editText = v.findViewById(R.id.et_row_single);
    }
}
