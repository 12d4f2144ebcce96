/*
 * A TextView that opens a modal ListPopupWindow anchored under itself when tapped, filled from the
 * adapter given to setAdapter. A pick closes the popup, shows the picked entry as the text through
 * setselection and then calls the listener. setselection can also be called directly to show an
 * entry without a callback. selectItem records the last position given and is not checked against
 * the adapter.
 */
package com.oblanix.gateway2.ui.widget.spinner;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A spinner that shows the chosen entry as its text and lists the entries in a drop-down on a tap.
 * Every pick reaches the listener, a pick of the entry already chosen included.
 */
public class CustomSinnper extends TextView {
    private ArrayAdapter<String> adapter;
    /**
     * 0 before any selection; setselectItem stores any int, in range or not.
     */
    private int selectItem;
    private ItemSelectedListener listener;

    public interface ItemSelectedListener {
        void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
    }

    public CustomSinnper(Context context) {
        this(context, null);
    }

    public CustomSinnper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    /** Shows the entry at the position as chosen, without telling the listener. */
    public void setselection(int position) {
        setselectItem(position);
        // An out-of-range position still updates selectItem but leaves the shown text unchanged.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            setText(adapter.getItem(position));
        }
    }

    public void setselectItem(int position) {
        selectItem = position;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setOnItemSeletedListener(ItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showList() {
        // Without an adapter a tap does nothing.
        if (adapter == null) {
            return;
        }
        // A new popup is built on each tap, so a newly set adapter takes effect the next time the
        // list opens.
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(adapter);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The text and getSelectItem are updated before the listener runs, so the listener
                // already sees the new choice.
                setselection(position);
                if (listener != null) {
                    listener.onItemSeleted(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
