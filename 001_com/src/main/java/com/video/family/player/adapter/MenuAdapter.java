/*
 * Serves several settings-menu lists from one adapter. Every row in a list uses the layout given
 * to setItemsWithLayout, and that layout resource id is also the view type, which picks the
 * ViewHolder subclass to create. Binding is handed to the holder's own bindHolder. Plain rows
 * render by menuType using selectedValue, stored preferences or the current channel, while the
 * subclasses render version info, settings toggles, favourite state, area and a connect row. All
 * holders report clicks and focus to the adapter's listeners, and the version and connect rows
 * also post MessageEvents with codes 2002 and 2003 on EventBus.
 */
package com.video.family.player.adapter;

import android.animation.Animator;
import android.arch.TextView;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevik.util.DeviceInfo;
import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.base.BaseListAdapter;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.util.AppUpdater;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MenuAdapter extends BaseListAdapter {
    /**
     * Compared with the whole item text in the tabSource and default branches of
     * ItemViewHolder.bindHolder to mark the selected row.
     */
    public String selectedValue;
    /**
     * Doubles as the view type for every position. It stays the plain content layout until
     * setItemsWithLayout changes it.
     */
    private int layoutId = R.layout.item_menu_content;
    /**
     * Read only to build the set_decode preference key. When it is null the key has no prefix.
     */
    private LiveChannel channel;
    /**
     * Picks the branch of ItemViewHolder.bindHolder. Any value other than set_screen, set_decode
     * and tabSource, including null, gets plain text with selectedValue matching.
     */
    public String menuType;
    /**
     * new Handler() binds to the Looper of the thread that constructs the adapter, and
     * resetClickCount runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared by every VersionViewHolder of this adapter and set back to 0 only by resetClickCount.
     */
    private int clickCount = 0;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public ItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Any viewType matching none of the five layouts checked here produces a
        // VersionViewHolder, which then looks up its version views in whatever layout was
        // inflated.
        return viewType == R.layout.item_menu_content ? new ItemViewHolder(view) :
                viewType == R.layout.item_menu_connect ? new ConnectViewHolder(view) :
                        viewType == R.layout.item_menu_favor ? new FavorViewHolder(view) :
                                viewType == R.layout.item_menu_area ? new AreaViewHolder(view) :
                                        viewType == R.layout.item_menu_setting ? new SettingViewHolder
                                                (view) : new VersionViewHolder(view);
    }

    /**
     * layoutId is set before super.setItems so that getItemViewType already reports the new layout
     * when rows are next created. Every row of one list shares a single layout.
     */
    public void setItemsWithLayout(List<String> items, int layoutId) {
        this.layoutId = layoutId;
        super.setItems(items);
    }

    public void setChannel(LiveChannel channel) {
        this.channel = channel;
    }

    public void bindHolder(@NonNull ItemViewHolder holder, int position) {
        // Calling through the holder lets Java pick the subclass override, so this one method
        // serves all six holder types.
        holder.bindHolder(holder, position);
    }

    public void setSelectedValue(String v) {
        this.selectedValue = v;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored. Since RecyclerView reuses holders only within one view type, a
        // list switched to another layout gets fresh holders of the matching subclass.
        return layoutId;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private Animator animator;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);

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
                public void onFocusChange(View view, boolean hasFocus) {
                    int position = getAdapterPosition();
                    if (itemCheckListener != null && position >= 0 && position < getItemCount()) {
                        itemCheckListener.onItemCheck(view, items.get(position), position, hasFocus);
                    }
                    // Version and connect rows keep their size on focus. Every other holder scales
                    // the way the other adapters' rows do.
                    if (!(ItemViewHolder.this instanceof VersionViewHolder) &&
                            !(ItemViewHolder.this instanceof ConnectViewHolder) &&
                            !view.isInTouchMode()) {
                        if (animator != null) {
                            animator.cancel();
                        }
                        if (hasFocus) {
                            animator = ViewAnimator.animateScale(view, 1f, 1.08f, 250);
                        } else {
                            animator = ViewAnimator.animateScale(view, 1.1f, 1f, 0);
                        }
                    }
                }
            });
        }

        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            String item = (String) items.get(position);
            if ("set_screen".equals(menuType)) {
                holder.titleView.setText(item);
                // The row whose position equals the stored set_screen index is shown selected, so
                // item order must follow the stored index values.
                holder.itemView.setSelected(position == PrefsHelper.getInt(holder.itemView.getContext(), "set_screen"));
            } else if ("set_decode".equals(menuType)) {
                holder.titleView.setText(item);
                // The decode choice is stored per channel under name + code + "set_decode". For
                // example, name "News" and code "5" give "News5set_decode". The global
                // "set_default_decode" value is passed as the default. With no channel the key is
                // plain "set_decode".
                String keyPrefix = channel == null ? "" : channel.name + channel.code;
                holder.itemView.setSelected(position == PrefsHelper.getInt(holder.itemView.getContext(), keyPrefix + "set_decode", PrefsHelper.getInt(holder.itemView.getContext(), "set_default_decode")));
            } else if ("tabSource".equals(menuType)) {
                // Sources are numbered from 1. The split limit -1 keeps trailing empty parts, so
                // index 1 exists whenever "$" is present: "x$HD" at position 0 shows "源1HD", and
                // "x$" shows "源1".
                if (item.contains("$")) {
                    holder.titleView.setText("源" + (position + 1) + item.split("\\$", -1)[1]);
                } else {
                    holder.titleView.setText("源" + (position + 1));
                }
                // selectedValue is matched against the full item, including any "$" suffix.
                holder.itemView.setSelected(item.equals(selectedValue));
            } else {
                holder.titleView.setText(item);
                holder.itemView.setSelected(item.equals(selectedValue));
            }
        }
    }

    /**
     * Ignores the item at its position and shows the app channel, the installed version and the
     * latest version known to AppUpdater.
     */
    class VersionViewHolder extends ItemViewHolder {
        TextView localVersionView;
        TextView remoteVersionView;
        TextView channelView;

        public VersionViewHolder(@NonNull View itemView) {
            super(itemView);
            localVersionView = itemView.findViewById(R.id.local_ver);
            remoteVersionView = itemView.findViewById(R.id.remote_ver);
            channelView = itemView.findViewById(R.id.channel);
            channelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // three taps within 600 ms of each other post event 2002
                    handler.removeCallbacks(resetClickCount);
                    // Each tap removes the pending reset and posts a new one, so the 600 ms window
                    // restarts on every tap. The count is not cleared on reaching 3, so taps 4, 5
                    // and later in the same burst post nothing, and a new event needs a 600 ms
                    // pause first.
                    handler.postDelayed(resetClickCount, 600);
                    clickCount++;
                    if (clickCount == 3) {
                        EventBus.getDefault().post(new MessageEvent<Object>(2002, null));
                    }
                }
            });
        }

        @Override
        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            channelView.setText("渠道号：" + AppUtils.getChannel(channelView.getContext()));
            localVersionView.setText("当前版本:" + AppUtils.getVersionName());
            // With no updateInfo the latest-version text repeats the installed version and the
            // title is hidden. Otherwise the title is shown and its clicks are passed on to the
            // row.
            if (AppUpdater.getInstance().updateInfo == null) {
                remoteVersionView.setText("最新版本:" + AppUtils.getVersionName());
                titleView.setVisibility(View.GONE);
            } else {
                remoteVersionView.setText("最新版本:" + AppUpdater.getInstance().updateInfo.versionName);
                titleView.setVisibility(View.VISIBLE);
                // performClick on itemView runs the listener set in ItemViewHolder, so
                // itemClickListener gets this row's item and position. Each bind replaces the
                // previous title listener.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemView.performClick();
                    }
                });
            }
        }
    }


    class ConnectViewHolder extends ItemViewHolder {
        private View tagView;

        public ConnectViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only a tap on this inner view posts event 2003. A tap elsewhere on the row goes to
            // itemClickListener.
            tagView = itemView.findViewById(R.id.item_mianze);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new MessageEvent<Object>(2003, null));
                }
            });
        }

        @Override
        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            // Unlike ItemViewHolder.bindHolder, this sets no selected state and ignores menuType.
            holder.titleView.setText((CharSequence) items.get(position));
        }
    }

    /**
     * Shows a fixed label for each known setting key instead of the item text. The tag view is
     * visible only on the toggle rows.
     */
    class SettingViewHolder extends ItemViewHolder {
        private View tagView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.item_tag);
        }

        @Override
        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            String item = (String) items.get(position);
            Context context = holder.itemView.getContext();
            // only the toggle rows below show a selected state
            holder.itemView.setSelected(false);
            // Each item is a preference key, and the toggle rows read their on state with
            // PrefsHelper.getBoolean under that same key. An item matching no key only has its
            // selected state cleared, so its text and tag visibility stay as the recycled row left
            // them.
            if ("set_area".equals(item)) {
                tagView.setVisibility(View.INVISIBLE);
                titleView.setText("更换地区");
            } else if ("set_cache".equals(item)) {
                tagView.setVisibility(View.INVISIBLE);
                titleView.setText("恢复初始设置");
            } else if ("set_reverse".equals(item)) {
                tagView.setVisibility(View.VISIBLE);
                titleView.setText("上下键反转");
                holder.itemView.setSelected(PrefsHelper.getBoolean(context, item));
            } else if ("set_navi".equals(item)) {
                tagView.setVisibility(View.VISIBLE);
                titleView.setText("切频护眼");
                holder.itemView.setSelected(PrefsHelper.getBoolean(context, item));
            } else if ("set_channel_no".equals(item)) {
                tagView.setVisibility(View.VISIBLE);
                titleView.setText("显示频道号");
                holder.itemView.setSelected(PrefsHelper.getBoolean(context, item));
            } else if ("set_auto_start".equals(item)) {
                tagView.setVisibility(View.VISIBLE);
                titleView.setText("开机启动");
                holder.itemView.setSelected(PrefsHelper.getBoolean(context, item));
            } else if ("set_auto_favor".equals(item)) {
                tagView.setVisibility(View.VISIBLE);
                titleView.setText("默认播放收藏列表");
                holder.itemView.setSelected(PrefsHelper.getBoolean(context, item));
            } else if ("set_default_decode".equals(item)) {
                tagView.setVisibility(View.INVISIBLE);
                titleView.setText("默认解码");
            } else if ("set_source_duration".equals(item)) {
                tagView.setVisibility(View.INVISIBLE);
                titleView.setText("换源间隔");
            }
        }
    }

    class FavorViewHolder extends ItemViewHolder {
        private View tagView;

        public FavorViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.item_favor_tag);
        }

        @Override
        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            String item = (String) items.get(position);
            titleView.setText(item);
            // A label ending in "取消收藏" gets ic_sc. Other labels get ic_sc_n.
            tagView.setBackgroundResource(item.endsWith("取消收藏") ? R.drawable.ic_sc : R.drawable.ic_sc_n);
        }
    }

    /**
     * Ignores the item text and shows the device area. A tap on the title is passed on to the row.
     */
    class AreaViewHolder extends ItemViewHolder {
        TextView areaView;

        public AreaViewHolder(@NonNull View itemView) {
            super(itemView);
            areaView = itemView.findViewById(R.id.area);

        }

        @Override
        public void bindHolder(@NonNull ItemViewHolder holder, int position) {
            // Every "中国" is removed from the area text, so "中国上海" shows "上海".
            areaView.setText(DeviceInfo.getArea(areaView.getContext()).replace("中国", ""));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemView.performClick();
                }
            });
        }
    }

    /**
     * The version row's click handler posts this 600 ms after each tap. Its run is what ends a tap
     * burst and allows another event.
     */
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };
}
