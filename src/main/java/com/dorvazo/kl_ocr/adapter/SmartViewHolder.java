/*
 * Wraps a row view with lookups by id inside that row.
 */
package com.dorvazo.kl_ocr.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns this so calls chain; the view with the id must be a TextView.
     */
    public SmartViewHolder text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
