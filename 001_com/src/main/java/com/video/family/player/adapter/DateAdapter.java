/*
 * Shows a list of days, one title per row, and marks the chosen day by putting that title into its
 * selected view state. Creation and binding go through createHolder and bindHolder. Each
 * DateViewHolder passes clicks and focus changes, with the row's current item and position, to the
 * adapter's itemClickListener and itemCheckListener. Outside touch mode it also scales the focused
 * row.
 */
package com.video.family.player.adapter;

import android.animation.Animator;
import android.arch.TextView;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.base.BaseListAdapter;
import com.video.family.entity.DateItem;

/**
 * Day picker. Each item is a DateItem whose dayLabel is shown and whose isSelected flag marks the
 * chosen day.
 */
public class DateAdapter extends BaseListAdapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only what createHolder builds, and
        // createHolder always returns a DateViewHolder.
        bindHolder((DateViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public DateViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the layout's own size parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new DateViewHolder(view);
    }

    public void bindHolder(@NonNull DateViewHolder holder, int position) {
        DateItem channel = (DateItem) items.get(position);
        holder.titleView.setText(channel.dayLabel);
        // Both branches are needed because holders are recycled: a row that last showed the chosen
        // day must be cleared when it is bound to another day.
        if (channel.isSelected) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private Animator animator;

        public DateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 while the row is being removed or a layout is
                    // pending, so the range check stops a bad index from reaching items.
                    int position = getAdapterPosition();
                    if (itemClickListener != null && position >= 0 && position < getItemCount()) {
                        itemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int position = getAdapterPosition();
                    if (itemCheckListener != null && position >= 0 && position < getItemCount()) {
                        itemCheckListener.onItemCheck(v, items.get(position), position, hasFocus);
                    }
                    // As in the other lists, the scale applies only outside touch mode, with the
                    // same 250 ms grow to 1.08 and instant return.
                    if (!v.isInTouchMode()) {
                        // Cancelling the previous animator stops an unfinished grow from
                        // overriding the shrink when focus moves on quickly.
                        if (animator != null) {
                            animator.cancel();
                        }
                        if (hasFocus) {
                            animator = ViewAnimator.animateScale(v, 1f, 1.08f, 250);
                        } else {
                            animator = ViewAnimator.animateScale(v, 1.1f, 1f, 0);
                        }
                    }
                }
            });
        }
    }
}
