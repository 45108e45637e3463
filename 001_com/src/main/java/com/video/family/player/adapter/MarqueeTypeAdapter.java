/*
 * Binds LiveType items to rows built from R.layout.item_live_type, showing each type's name and
 * copying its isSelected flag onto the title's selected state. The title is switched to marquee
 * ellipsizing once, when the holder is built, so bindHolder changes only text and selection.
 * Clicks and focus changes go to the inherited listeners with the item at the current adapter
 * position, and key-driven focus scales the row.
 */
package com.video.family.player.adapter;

import android.animation.Animator;
import android.arch.TextView;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.base.BaseListAdapter;
import com.video.family.entity.LiveType;

public class MarqueeTypeAdapter extends BaseListAdapter<LiveType, RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MarqueeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public MarqueeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not consulted; every row shares the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_type, parent, false);
        return new MarqueeViewHolder(view);
    }

    public void bindHolder(@NonNull MarqueeViewHolder holder, int position) {
        LiveType type = items.get(position);
        holder.titleView.setText(type.name);

        // Selection is written on every bind, true or false, because holders are reused across
        // positions.
        if(type.isSelected){
            holder.titleView.setSelected(true);
        }else {
            holder.titleView.setSelected(false);
        }
    }

    public class MarqueeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        private Animator focusAnimator;

        public MarqueeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            // Set once per holder rather than on each bind, since the setting does not depend on
            // the item.
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    // Stale holders report -1 from getAdapterPosition; the range check drops such
                    // clicks instead of reading items out of bounds.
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
                        // The listener receives hasFocus, so it is called both when focus arrives
                        // and when it leaves.
                        itemCheckListener.onItemCheck(v, items.get(index), index, hasFocus);
                    }
                    if (!v.isInTouchMode()) {
                        if (focusAnimator != null) {
                            // If the old animator were replaced without being cancelled, its scale
                            // would keep running against the new one.
                            focusAnimator.cancel();
                        }
                        if (hasFocus) {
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
