/*
 * Shows LiveChannel items in a RecyclerView. getItemViewType returns a layout resource and
 * createHolder inflates whichever id it receives, so the first row gets a header layout and the
 * rest get the normal row layout. Each holder forwards clicks and focus changes to the listeners
 * inherited from BaseListAdapter, passing the item at its current adapter position. It also scales
 * the row while it holds key-driven focus.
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
import com.video.family.entity.LiveType;
import com.video.family.entity.greendao.LiveChannel;

public class FavorAdapter extends BaseListAdapter<LiveChannel, RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder returns only what createHolder
        // builds, which is a FavorViewHolder.
        bindHolder((FavorViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public FavorViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id here, so position 0 inflates R.layout.item_favor_head and every
        // later row inflates R.layout.item_favor.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new FavorViewHolder(view);
    }

    public void bindHolder(@NonNull FavorViewHolder holder, int position) {
        LiveChannel channel = items.get(position);
        holder.titleView.setText(channel.name);
        // setSelected is called only for rows whose layout contains an item_favor_tag view and
        // whose channel has a types collection.
        if (holder.tagView != null && channel.types != null) {
            // A row is selected when its types contain LiveType.FAVORITES.
            holder.itemView.setSelected(channel.types.contains(LiveType.FAVORITES));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the view type is the layout resource: first row uses the header layout
        return position == 0 ? R.layout.item_favor_head : R.layout.item_favor;
    }

    public class FavorViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View tagView;

        private Animator focusAnimator;

        public FavorViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            tagView = itemView.findViewById(R.id.item_favor_tag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative while the holder is unbound or its position
                    // is pending, and the upper bound covers a list that has shrunk; in either
                    // case the click is dropped.
                    int index = getAdapterPosition();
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
                    // The scale effect runs only outside touch mode, when focus comes from key
                    // navigation; the check listener is notified in both modes.
                    if (!v.isInTouchMode()) {
                        if (focusAnimator != null) {
                            // Cancelling first keeps two scale animators from driving the same
                            // view when focus flips quickly.
                            focusAnimator.cancel();
                        }
                        if (hasFocus) {
                            focusAnimator = ViewAnimator.animateScale(v, 1f, 1.08f, 250L);
                        } else {
                            // A zero duration means losing focus returns the row to scale 1 at
                            // once instead of animating.
                            focusAnimator = ViewAnimator.animateScale(v, 1.1f, 1f, 0L);
                        }
                    }
                }
            });
        }
    }
}
