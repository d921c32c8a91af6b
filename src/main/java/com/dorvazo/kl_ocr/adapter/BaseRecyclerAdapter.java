/*
 * Keeps its own list of models and binds one inflated layoutId row per model through the
 * subclass's three-argument onBindViewHolder. refresh replaces the whole list and redraws; the
 * click listener set on each created row reports the row's current position to the
 * OnItemClickListener.
 */
package com.dorvazo.kl_ocr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of models, one row of layoutId each, bound by the subclass; a row tap reaches the
 * OnItemClickListener with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final int layoutId;
    /**
     * Owned by the adapter: refresh copies the models in, so later changes to the caller's list
     * show only on the next refresh.
     */
    private final List<T> list = new ArrayList<>();
    private AdapterView.OnItemClickListener listener;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    public void refresh(List<T> models) {
        list.clear();
        list.addAll(models);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SmartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final SmartViewHolder holder = new SmartViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, since a holder is reused for other rows; NO_POSITION, during
                // a pending data change, is ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // No AdapterView exists here, so the parent argument is null.
                    listener.onItemClick(null, view, position, getItemId(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SmartViewHolder holder, int position) {
        onBindViewHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
