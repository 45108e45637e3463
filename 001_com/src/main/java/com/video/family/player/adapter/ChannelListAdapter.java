/*
 * Binds the channel-panel list, turning each LiveChannel into one of four row layouts chosen by
 * identity against the sentinel LiveChannel instances, with the layout id doubling as the view
 * type. onBindViewHolder forwards to each holder's own bind, so every holder subclass fills its
 * own row. The base holder wires click, focus and long-click to the listeners inherited from
 * BaseListAdapter. Channel rows show the current program through getCurrentProgram, which caches
 * its match on the channel, or ask actionListener for program data when none is loaded. The
 * selected row's icon is driven by one shared, endlessly repeating animator.
 */
package com.video.family.player.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.arch.ImageView;
import android.arch.TextView;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.callevik.util.CollectionUtils;
import com.callevik.util.PlayerManager;
import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.base.BaseListAdapter;
import com.video.family.entity.LiveType;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.player.ChannelActionListener;
import com.video.family.util.DisplayUtils;
import com.video.family.util.PrefsHelper;
import com.video.family.database.DaoOperations;

/**
 * Channel-panel adapter. The sentinel entries favoriteEdit, favorited, addShare and addCustom get
 * their own layouts.
 */
public class ChannelListAdapter extends BaseListAdapter {

    /**
     * Created on the first showPlayingIcon and never recreated; every later selected row reuses
     * it.
     */
    public ValueAnimator playingAnimator;
    /**
     * Icon of the most recently bound selected row; the animator updates only this view, and once
     * a recycled holder hides it, the visibility check skips updates.
     */
    private ImageView playingIcon;

    /**
     * Must be set before a channel row with empty children is bound, since bind calls requestEpg
     * on it.
     */
    ChannelActionListener actionListener;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Sentinels are compared with ==, so only those exact instances get special layouts and an
        // equal copy renders as a normal channel; the returned layout id is inflated directly in
        // createItemViewHolder.
        LiveChannel channel = (LiveChannel)items.get(position);
        if (LiveChannel.favoriteEdit == channel) {
            return R.layout.item_channel_favor_setting;
        } else if (LiveChannel.favorited == channel) {
            return R.layout.item_channel_favor_num;
        } else if (LiveChannel.addShare == channel || LiveChannel.addCustom == channel) {
            return R.layout.item_channel_share_add;
        }
        return R.layout.item_live_channel;
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // favoriteEdit rows get the base holder, whose bind does nothing, so their layout stays as
        // inflated.
        if (viewType == R.layout.item_channel_favor_setting) {
            return new ItemViewHolder(v);
        } else if (viewType == R.layout.item_channel_favor_num) {
            return new FavorCountHolder(v);
        } else if (viewType == R.layout.item_channel_share_add) {
            return new ShareAddHolder(v);
        } else {
            return new ChannelHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder that createItemViewHolder returns is an ItemViewHolder, so the cast holds
        // for holders this adapter creates.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void setActionListener(ChannelActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void bindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Dispatches to the subclass bind; the holder passes itself as the first argument.
        holder.bind(holder, position);
    }

    public static PlaybackEntity getCurrentProgram(LiveChannel channel) {
        // Returns the cached parent if it still covers the current time. Otherwise it scans
        // children, caches the first match, or returns null. children must not be null.
        if (channel.parent != null
                && channel.parent.compareWithTime(PlayerManager.getInstance().getCurrentTime()) == 0) {
            return channel.parent;
        }
        // The scan uses a second read of the current time, which can differ slightly from the one
        // the cache check used.
        long currentTimestamp = PlayerManager.getInstance().getCurrentTime();
        for (PlaybackEntity epgModel : channel.children) {
            if (epgModel.compareWithTime(currentTimestamp) == 0) {
                // Caching the match lets later binds skip the scan while that program still covers
                // the current time.
                channel.parent = epgModel;
                return epgModel;
            }
        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private Animator focusAnimator;
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row has no adapter position, and the
                    // upper bound guards against a list that shrank.
                    int position = getAdapterPosition();
                    if (itemClickListener != null && position >= 0 && position < getItemCount()) {
                        itemClickListener.onItemClick(v, items.get(position), position);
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
                    // Scaling runs only outside touch mode, as with a remote, and any running
                    // animation is cancelled first; on focus animateScale gets 1.0, 1.08 and 250,
                    // and on blur it gets 1.1, 1.0 and 0.
                    if (!v.isInTouchMode()) {
                        if (focusAnimator != null) {
                            focusAnimator.cancel();
                        }
                        if (hasFocus) {
                            focusAnimator = ViewAnimator.animateScale(v, 1.0f, 1.08f, 250);
                        } else {
                            focusAnimator =  ViewAnimator.animateScale(v, 1.1f, 1.0f, 0);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (itemLongClickListener != null && position >= 0 && position < getItemCount()) {
                        itemLongClickListener.onItemLongClick(v, items.get(position), position);
                    }
                    // Returns true even when no listener is set, so the long press is always
                    // consumed and no click follows it.
                    return true;
                }
            });
        }


        public void bind(ItemViewHolder holder, int position) {

        }
    }

    public class ChannelHolder extends ItemViewHolder {
        public TextView titleText;
        public TextView epgText;
        public TextView channelNoText;
        public ImageView playingIcon;
        public View favorView;

        public ChannelHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.item_title);
            epgText = itemView.findViewById(R.id.item_epg);
            channelNoText = itemView.findViewById(R.id.item_channelno);
            playingIcon = itemView.findViewById(R.id.item_playing);
            favorView = itemView.findViewById(R.id.item_channel_favor);

            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            epgText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        @Override
        public void bind(ItemViewHolder holder, int position) {
            LiveChannel channel = (LiveChannel) items.get(position);
            titleText.setText(channel.name);
            // The channel number shows only when the type is neither of the two literal types and
            // set_channel_no is on, with rank formatted by DisplayUtils.padNumber.
            if (!channel.type.equals("分享码") && !channel.type.equals("自建频道") && PrefsHelper.getBoolean(titleText.getContext(), "set_channel_no")) {
                channelNoText.setVisibility(View.VISIBLE);
                channelNoText.setText(DisplayUtils.padNumber(channel.rank));
            } else {
                channelNoText.setVisibility(View.GONE);
            }

            // selected drives both the selected state and the playing icon, and showing the icon
            // makes this row's icon the animated one.
            if (channel.selected) {
                itemView.setSelected(true);
                showPlayingIcon((ChannelHolder) holder);
            } else {
                itemView.setSelected(false);
                hidePlayingIcon((ChannelHolder) holder);
            }


            if (channel.types.contains(LiveType.FAVORITES)) {
                favorView.setVisibility(View.VISIBLE);
            } else {
                favorView.setVisibility(View.GONE);
            }

            // With no program data yet, the EPG text is cleared and data is requested for the
            // current time; the row stays blank until it is bound again.
            if (CollectionUtils.isEmpty(channel.children)) {
                epgText.setText("");
                actionListener.requestEpg(channel, PlayerManager.getInstance().getCurrentTime());
                return;
            }

            // A non-empty list with no program covering the current time also leaves the text
            // blank.
            PlaybackEntity epg = getCurrentProgram(channel);
            if (epg != null) {
                epgText.setText(epg.name);
            } else {
                epgText.setText("");
            }
        }
    }

    public class ShareAddHolder extends ItemViewHolder {
        public TextView titleText;

        public ShareAddHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.item_title);
        }

        @Override
        public void bind(ItemViewHolder holder, int position) {
            LiveChannel channel = (LiveChannel) items.get(position);
            titleText.setText(channel.name);
        }

    }

    public class FavorCountHolder extends ItemViewHolder {
        public TextView countText;

        public FavorCountHolder(View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.item_title);
        }

        @Override
        public void bind(ItemViewHolder holder, int position) {
            // Queries all channels from DaoOperations on every bind and formats their count into
            // the label.
            countText.setText(String.format("已收藏%d个频道", DaoOperations.queryAllChannels().size()));
        }
    }

    public void startPlayingAnimation() {
        // The null check keeps a single animator; later calls with a different icon only change
        // which view it updates.
        if (playingAnimator == null) {
            playingAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            playingAnimator.setDuration(600);
            playingAnimator.setRepeatCount(ValueAnimator.INFINITE);

            playingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();

                    // Frames are skipped when no icon is set or the icon is hidden or off screen,
                    // but the animator keeps running.
                    if (playingIcon == null || playingIcon.getVisibility() != View.VISIBLE || !playingIcon.isShown()) {
                        return;
                    }

                    // Each 600 ms cycle is split into quarters, so under the linear interpolator
                    // the frames ic_p1 to ic_p4 each show for about 150 ms.
                    if (value < .25) {
                        playingIcon.setImageResource(R.drawable.ic_p1);
                    } else if (value < .5) {
                        playingIcon.setImageResource(R.drawable.ic_p2);
                    } else if (value < .75) {
                        playingIcon.setImageResource(R.drawable.ic_p3);
                    } else {
                        playingIcon.setImageResource(R.drawable.ic_p4);
                    }
                }
            });

            playingAnimator.setInterpolator(new LinearInterpolator());
            playingAnimator.start();
        }
    }

    public void hidePlayingIcon(@NonNull ChannelHolder holder) {
        if (holder != null) {
            // Leaves the adapter's playingIcon unchanged; the update listener's visibility check
            // is what stops this icon from animating.
            holder.playingIcon.setVisibility(View.GONE);
        }
    }

    public void showPlayingIcon(@NonNull ChannelHolder holder) {
        if (holder != null) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            playingIcon = holder.playingIcon;
            startPlayingAnimation();
        }
    }

}
