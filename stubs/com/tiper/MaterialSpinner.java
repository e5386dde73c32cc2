// Stand-in for the tiper MaterialSpinner (not served by any registry): a field that shows the
// chosen item and opens the adapter's list when tapped. Nothing is chosen until setSelection or a
// tap picks an item; a change of choice is told to the listener.
package com.tiper;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

public class MaterialSpinner extends TextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    private ListAdapter adapter;
    private int selection = -1;
    private OnItemSelectedListener listener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(24, 24, 24, 24);
        setOnClickListener(v -> {
            if (adapter != null) {
                new AlertDialog.Builder(getContext())
                        .setAdapter(adapter, (dialog, which) -> setSelection(which))
                        .show();
            }
        });
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Keeps the adapter only: it may come from a worker thread, so no view is touched here. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        selection = -1;
    }

    public int getSelection() {
        return selection;
    }

    public Object getSelectedItem() {
        return selection >= 0 && adapter != null && selection < adapter.getCount() ? adapter.getItem(selection) : null;
    }

    public void setSelection(int position) {
        if (position == selection) return;
        selection = position;
        Object item = getSelectedItem();
        setText(item == null ? "" : item.toString());
        if (listener != null) {
            if (item == null) listener.onNothingSelected(this);
            else listener.onItemSelected(this, this, position, adapter.getItemId(position));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
