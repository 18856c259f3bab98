/*
 * Shows one EditText per string in textItems, with the string as the hint, and writes each edit
 * back into the same list slot. The keyboard's Next action asks the host TextEditAct to focus
 * another row through focusRow. Done, offered only on the last row, calls its onDoneClicked. Each
 * position has its own view type, so a holder is rebound only to the position it was made for.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.TextEditAct;

import java.util.ArrayList;

public class TextEditAdapter extends RecyclerView.Adapter<EditRowViewHolder> {

    /**
     * This field is static, so the latest adapter's context is shared by all instances. It must be
     * a TextEditAct for the casts in finishEditing and focusNextRow.
     */
    private static Context context;

    private ArrayList<String> textItems;

    public TextEditAdapter(ArrayList<String> textItems, Context context) {
        this.textItems = textItems;
        TextEditAdapter.context = context;
    }

    @Override
    public EditRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_zig_item, null);
        return new EditRowViewHolder(itemView);
    }

    public void finishEditing() {
        ((TextEditAct) context).onDoneClicked();
    }

    public void focusNextRow(int position) {
        ((TextEditAct) context).focusRow(position);
    }

    @Override
    public void onBindViewHolder(final EditRowViewHolder holder, final int position) {
        EditText editText = holder.editText;
        editText.setHint(textItems.get(position));
        // The last row gets Done and no fullscreen extract editor; other rows get Next.
        if (position == textItems.size() - 1) {
            holder.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            holder.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        holder.editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Each keystroke replaces the list entry at this row's position with the full
                // current text, so the list holds the typed text in place of the hint string.
                TextEditAdapter.this.textItems.set(position, holder.editText.getText().toString());
            }
        });
        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Next passes the row to focusRow and Done finishes editing. Any other
                // code is left unhandled.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    TextEditAdapter.this.focusNextRow(position);
                    return true;
                } else if (i != EditorInfo.IME_ACTION_DONE) {
                    return false;
                } else {
                    TextEditAdapter.this.finishEditing();
                    return true;
                }
            }
        });

        // While the field has focus, the parent is told not to intercept touches, so the field can
        // handle its own drags. A scroll action hands interception back and is consumed. Otherwise
        // the listener returns false, so the EditText still processes the touch.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (holder.editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }


                return false;
            }

        });
    }

    @Override
    public int getItemCount() {
        return textItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never reuses a
        // row's holder for another position.
        return position;
    }
}
