/*
 * Binds RootType items to one-line rows, showing rootName and copying each item's isSelected flag
 * onto the title's selected state. It ignores viewType and always inflates
 * R.layout.item_live_type. Clicks and focus changes go to the inherited listeners with the item at
 * the holder's adapter position, and key-driven focus scales the row.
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
import com.video.family.entity.RootType;

public class LiveTypeAdapter extends BaseListAdapter<RootType, RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast always matches.
        bindHolder((LiveTypeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public LiveTypeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_type, parent, false);
        return new LiveTypeViewHolder(view);
    }

    public void bindHolder(@NonNull LiveTypeViewHolder holder, int position) {
        RootType type = items.get(position);
        holder.titleView.setText(type.rootName);

        // Both branches set the state explicitly, so a recycled holder never keeps the previous
        // row's selection.
        if(type.isSelected){
            holder.titleView.setSelected(true);
        }else {
            holder.titleView.setSelected(false);
        }
    }

    public class LiveTypeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        private Animator focusAnimator;

        public LiveTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    // A position of -1 or one at or past the current item count means the holder
                    // is stale, so no click is reported.
                    if (itemClickListener != null && index >= 0 &&
                            index < getItemCount()) {
                        itemClickListener.onItemClick(v, items.get(index), index);
                    }
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int index = getAdapterPosition();
                    if (itemCheckListener != null && index >= 0 &&
                            index < getItemCount()) {
                        itemCheckListener.onItemCheck(v, items.get(index), index, hasFocus);
                    }
                    // In touch mode only the check listener fires; the scale effect is kept for
                    // key-driven focus.
                    if (!v.isInTouchMode()) {
                        if (focusAnimator != null) {
                            focusAnimator.cancel();
                        }
                        if (hasFocus) {
                            // Gaining focus grows the row from 1f to 1.08f with a 250 ms duration,
                            // after any earlier animator has been cancelled above.
                            focusAnimator = ViewAnimator.animateScale(v, 1f, 1.08f, 250L);
                        } else {
                            focusAnimator = ViewAnimator.animateScale(v, 1.1f, 1f, 0L);
                        }
                    }
                }
            });

        }
    }
}
