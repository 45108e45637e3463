/*
 * Lists programme entries, each row showing the programme name, a start-end time range and a
 * status tag. The tag is chosen by comparing the entry with the player's current time. bindHolder
 * fills the three text views, calling formatTime once for each end of the range and asking
 * PlayerManager for the current time to pick the tag. formatTime prints clock time only when the
 * device's raw UTC offset equals that of Asia/Shanghai, and otherwise adds month and day. Each
 * EpgViewHolder passes clicks and focus to the adapter's listeners, runs the title as a marquee
 * while focused and scales the focused row outside touch mode.
 */
package com.video.family.player.adapter;

import android.animation.Animator;
import android.arch.TextView;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevik.util.PlayerManager;
import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.base.BaseListAdapter;
import com.video.family.entity.greendao.PlaybackEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Programme list. Each PlaybackEntity row shows its name, its start and end time, and a status tag.
 */
public class EpgAdapter extends BaseListAdapter {

    private TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((EpgViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public EpgViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_epg, parent, false);
        return new EpgViewHolder(view);
    }

    public void bindHolder(@NonNull EpgViewHolder holder, int position) {
        PlaybackEntity entity = (PlaybackEntity) items.get(position);
        holder.titleView.setText(entity.name);
        // On a device whose zone has a +8:00 raw offset this reads like "19:00-19:30". Elsewhere
        // it takes the form HH:mm/MM-dd-HH:mm/MM-dd, with both ends in device local time.
        holder.timeView.setText(formatTime(entity, true) + "-" + formatTime(entity, false));
        // A result of 0 gives the "直播" tag and 1 gives a reservation tag whose text depends on
        // notified. Any other result shows "回看" only when reminded is set, and otherwise hides the
        // tag.
        if (entity.compareWithTime(PlayerManager.getInstance().getCurrentTime()) == 0) {
            holder.tagView.setBackgroundResource(R.drawable.bg_epg_live_tag);
            holder.tagView.setTextColor(Color.WHITE);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("直播");
        } else if (entity.compareWithTime(PlayerManager.getInstance().getCurrentTime()) == 1) {
            // Each visible branch sets background, text colour and text in full, because a
            // recycled row still carries the tag look of the row it showed before.
            holder.tagView.setVisibility(View.VISIBLE);
            if (entity.notified) {
                holder.tagView.setBackgroundResource(R.drawable.bg_epg_reserve_tag);
                holder.tagView.setTextColor(Color.WHITE);
                holder.tagView.setText("已预约");
            } else {
                holder.tagView.setBackgroundResource(R.drawable.bg_epg_tag);
                holder.tagView.setTextColor(0xFF333333);
                holder.tagView.setText("预约");
            }
        } else if (entity.reminded) {
            holder.tagView.setBackgroundResource(R.drawable.bg_epg_tag);
            holder.tagView.setTextColor(0xFF333333);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("回看");
        } else {
            // INVISIBLE rather than GONE keeps the tag's space in the row layout.
            holder.tagView.setVisibility(View.INVISIBLE);
        }
    }

    public String formatTime(PlaybackEntity entity, boolean isStart) {
        String form = "";
        if (entity == null) {
            return form;
        }
        // Raw offsets ignore daylight saving, so any zone whose standard offset is +8:00 takes the
        // short form, even while its current offset differs.
        if (TimeZone.getDefault().getRawOffset() == timeZone.getRawOffset()) {
            // SimpleDateFormat formats in the device's default time zone, so the printed hour is
            // local to the device, not to Asia/Shanghai.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            form = isStart ? sdf.format(new Date(entity.startTime)) : sdf.format(new Date(entity.endTime));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm/MM-dd");
            form = isStart ? sdf.format(new Date(entity.startTime)) : sdf.format(new Date(entity.endTime));
        }
        return form;
    }

    public class EpgViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView tagView;
        private Animator animator;
        public EpgViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            // A marquee only scrolls while the TextView is selected, and the focus listener below
            // sets that from hasFocus.
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            timeView = itemView.findViewById(R.id.item_time);
            tagView = itemView.findViewById(R.id.item_tag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null && position >= 0 && position < getItemCount()) {
                        itemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same guard as the click listener: -1 or a stale position must not index
                    // items.
                    int position = getAdapterPosition();
                    if (itemCheckListener != null && position >= 0 && position < getItemCount()) {
                        itemCheckListener.onItemCheck(v, items.get(position), position, hasFocus);
                    }
                    titleView.setSelected(hasFocus);
                    if (!v.isInTouchMode()) {
                        // Cancelling first keeps a half-run grow from fighting the instant shrink
                        // when focus leaves quickly.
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
