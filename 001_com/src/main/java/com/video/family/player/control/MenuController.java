/*
 * Drives the right-aligned settings menu. show() rebuilds the tabs from the settings
 * ChannelDbManager reports, then adds three fixed tabs. showTab() fills the option list and sets
 * optionAdapter.menuType; onOption() reads that value and the stored tab to decide what a click
 * does. The channel the options act on arrives over EventBus when ProgramPanel posts the channel
 * it plays, so it stays null until that happens while the menu is attached. Choices are stored
 * with PrefsHelper, or passed on as host calls and MessageEvent posts.
 */
package com.video.family.player.control;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.callevik.util.DeviceInfo;
import com.video.family.R;
import com.video.family.base.OnItemClickListener;
import com.video.family.database.DaoOperations;
import com.video.family.db.ChannelDbManager;
import com.video.family.entity.LiveType;
import com.video.family.entity.SettingType;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.player.adapter.MenuAdapter;
import com.video.family.player.dialog.SelectDialog;
import com.video.family.player.dialog.UpdateDialog;
import com.video.family.util.AppUpdater;
import com.video.family.util.PrefsHelper;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings menu: tabs on the left (the settings the channel list offers, then favourite,
 * settings and disclaimer), the chosen tab's rows on the right.
 */
public class MenuController extends BaseController {
    private static final String FAVOURITE = "收藏";
    private static final String SETTINGS = "设置";
    private static final String DISCLAIMER = "免责声明";
    private static final List<String> SCREENS = Arrays.asList("全屏", "4:3", "16:9", "原始比例");
    /**
     * The settings tab's row keys. A click on most of them flips the boolean stored under that
     * key; set_cache, set_default_decode, set_source_duration and set_area are caught earlier in
     * onOption.
     */
    private static final List<String> SETTING_ROWS = Arrays.asList("set_reverse", "set_navi", "set_channel_no",
            "set_auto_start", "set_auto_favor", "set_default_decode", "set_source_duration", "set_area", "set_cache");

    private final MenuAdapter tabAdapter = new MenuAdapter();
    private final MenuAdapter optionAdapter = new MenuAdapter();
    private final RecyclerView tabList;
    private LiveChannel channel;
    /**
     * tabs and tabTypes run in parallel: tabTypes[i] is the type of tabs[i]. The three fixed tabs
     * come after the last type and have no entry in tabTypes.
     */
    private final List<String> tabs = new ArrayList<>();
    private final List<SettingType> tabTypes = new ArrayList<>();
    /**
     * The tab whose rows are shown; onOption reads it to know what a row click means.
     */
    private String tab;

    public MenuController(ControllerHost host) {
        super(host);
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_menu, host.getRoot(), false);
        rootView.setVisibility(View.GONE);
        // The layout's own size is kept from the inflated parameters and only the gravity changes,
        // so the menu sits at the right edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rootView.getLayoutParams());
        params.gravity = Gravity.RIGHT;
        host.addView(rootView, params);
        tabList = rootView.findViewById(R.id.menu_tabs);
        tabList.setLayoutManager(new LinearLayoutManager(context));
        tabList.setAdapter(tabAdapter);
        RecyclerView optionList = rootView.findViewById(R.id.menu_options);
        optionList.setLayoutManager(new LinearLayoutManager(context));
        optionList.setAdapter(optionAdapter);
        tabAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String item, int position) {
                showTab(item);
            }
        });
        optionAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String item, int position) {
                onOption(item, position);
            }
        });
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The subscription only exists while attached, so a channel posted while detached is
        // missed and channel keeps its older value.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        this.channel = channel;
    }

    @Override
    public void show() {
        super.show();
        tabs.clear();
        tabTypes.clear();
        // Without an open channel database, only the three fixed tabs appear.
        ArrayList<SettingType> settings = ChannelDbManager.getInstance(context).isOpen() ? ChannelDbManager.getInstance(context).getSettings() : null;
        if (settings != null) {
            for (SettingType setting : settings) {
                // a type the list names twice is one tab
                if (!tabTypes.contains(setting)) {
                    tabTypes.add(setting);
                    tabs.add(setting.title);
                }
            }
        }
        tabs.addAll(Arrays.asList(FAVOURITE, SETTINGS, DISCLAIMER));
        tabAdapter.setItems(tabs);
        rootView.setVisibility(View.VISIBLE);
        // tabs is never empty here because the fixed tabs are always added. The first settings
        // type opens if there is one, otherwise FAVOURITE.
        showTab(tabs.get(0));
        tabList.requestFocus();
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
    }

    private SettingType typeOf(String tab) {
        // A tab title maps to its type by position. The fixed tabs sit past the end of tabTypes
        // and give null, as does a title not in the list.
        int index = tabs.indexOf(tab);
        return index >= 0 && index < tabTypes.size() ? tabTypes.get(index) : null;
    }

    private void showTab(String tab) {
        this.tab = tab;
        tabAdapter.setSelectedValue(tab);
        tabAdapter.notifyDataSetChanged();
        SettingType type = typeOf(tab);
        optionAdapter.setChannel(channel);
        // The selection is reset for every tab; only the source tab sets one again, below.
        optionAdapter.setSelectedValue(null);
        if (type == SettingType.DECODE) {
            optionAdapter.menuType = "set_decode";
            optionAdapter.setItemsWithLayout(SelectDialog.getOptions("set_default_decode"), R.layout.item_menu_content);
        } else if (type == SettingType.SCALE) {
            optionAdapter.menuType = "set_screen";
            optionAdapter.setItemsWithLayout(SCREENS, R.layout.item_menu_content);
        } else if (type == SettingType.SOURCE) {
            optionAdapter.menuType = "tabSource";
            List<String> sources = channel != null && channel.urls != null ? Arrays.asList(channel.urls) : new ArrayList<String>();
            // sort is the index of the source the channel keeps as chosen, and it is marked only
            // when inside the list. With three urls, sort 2 marks the third and sort 3 marks none.
            if (channel != null && channel.sort < sources.size()) {
                optionAdapter.setSelectedValue(sources.get(channel.sort));
            }
            optionAdapter.setItemsWithLayout(sources, R.layout.item_menu_content);
        } else if (type == SettingType.ABOUT) {
            optionAdapter.menuType = null;
            // The about tab shows one row, its own title, in the version layout.
            optionAdapter.setItemsWithLayout(Arrays.asList(tab), R.layout.item_menu_version);
        } else if (FAVOURITE.equals(tab)) {
            optionAdapter.menuType = null;
            boolean favourite = channel != null && channel.types != null && channel.types.contains(LiveType.FAVORITES);
            // With no channel the favourite tab is empty. Otherwise it shows one row whose label
            // depends on whether the channel's types already hold FAVORITES.
            optionAdapter.setItemsWithLayout(channel == null ? new ArrayList<String>() : Arrays.asList(favourite ? "取消收藏" : "收藏频道"), R.layout.item_menu_favor);
        } else if (SETTINGS.equals(tab)) {
            optionAdapter.menuType = null;
            optionAdapter.setItemsWithLayout(SETTING_ROWS, R.layout.item_menu_setting);
        } else {
            optionAdapter.menuType = null;
            // Any tab left over shows a single row in the connect layout; among the tabs show()
            // builds, that is only DISCLAIMER.
            optionAdapter.setItemsWithLayout(Arrays.asList(DISCLAIMER), R.layout.item_menu_connect);
        }
    }

    private void onOption(String item, int position) {
        // Branch order matters. Typed tabs are matched first, then FAVOURITE, then the settings
        // rows by item key. The area branch is reached only after showAreas() has set menuType to
        // area.
        SettingType type = typeOf(tab);
        if (type == SettingType.DECODE) {
            // the decoder chosen for this channel; the default one is in the settings
            PrefsHelper.putInt(context, (channel == null ? "" : channel.name + channel.code) + "set_decode", position);
            host.setDecodeType(position);
        } else if (type == SettingType.SCALE) {
            PrefsHelper.putInt(context, "set_screen", position);
            // The stored position is an index into SCREENS. The video size is then set again with
            // the current width and height.
            host.setVideoSize(host.getVideoWidth(), host.getVideoHeight());
        } else if (type == SettingType.SOURCE) {
            channel.sort = position;
            optionAdapter.setSelectedValue(item);
            // In live mode ProgramPanel answers 1013 with playLive, which starts from
            // channel.sort. So the row just picked becomes the source that plays.
            EventBus.getDefault().post(new MessageEvent<>(1013, null));
        } else if (type == SettingType.ABOUT) {
            if (AppUpdater.getInstance().updateInfo != null) {
                new UpdateDialog(context, AppUpdater.getInstance().updateInfo).show();
            }
            // Without pending update info the click does nothing. return skips the final redraw,
            // since no row changed.
            return;
        } else if (FAVOURITE.equals(tab)) {
            DaoOperations.toggleFavourite(channel);
            // showTab runs again so the single row is rebuilt from the channel's types after the
            // toggle.
            showTab(tab);
            return;
        } else if ("set_cache".equals(item)) {
            EventBus.getDefault().post(new MessageEvent<>(1029, null));
            return;
        } else if ("set_default_decode".equals(item) || "set_source_duration".equals(item)) {
            // The dialog stores an index under the row's key, and ProgramPanel reads it. For
            // example, set_source_duration 1 gives a 15-second source timeout.
            SelectDialog dialog = new SelectDialog(context);
            dialog.setKey(item);
            dialog.show();
            return;
        } else if ("set_area".equals(item) && !"area".equals(optionAdapter.menuType)) {
            // The first press on set_area swaps the rows for a single area row. Later presses land
            // in the area branch below.
            showAreas();
            return;
        } else if (SETTING_ROWS.contains(item) && !"area".equals(optionAdapter.menuType)) {
            // Flips the stored boolean, so a row stored false becomes true and the next press sets
            // it false again.
            PrefsHelper.putBoolean(context, item, !PrefsHelper.getBoolean(context, item));
        } else if ("area".equals(optionAdapter.menuType)) {
            // each press takes the next area the channel list names
            List<String> areas = areas();
            if (!areas.isEmpty()) {
                // With areas [A, B, C] and current area B, the next is C, and from C it wraps to
                // A. An area not in the list gives indexOf -1, so A is taken.
                DeviceInfo.setDiyArea(context, areas.get((areas.indexOf(DeviceInfo.getArea(context)) + 1) % areas.size()));
            }
        }
        // Rows are redrawn so a toggled value or the new area shows.
        optionAdapter.notifyDataSetChanged();
    }

    private void showAreas() {
        optionAdapter.menuType = "area";
        optionAdapter.setItemsWithLayout(Arrays.asList("set_area"), R.layout.item_menu_area);
    }

    /** The areas the channel list names. */
    private List<String> areas() {
        List<String> areas = new ArrayList<>();
        ChannelDbManager db = ChannelDbManager.getInstance(context);
        // Areas are the distinct non-empty group names of the local channels across all
        // categories, in list order. With no open database the list is empty and a press changes
        // nothing.
        List<LiveChannel> channels = db.isOpen() ? db.getLocalChannels(db.getCategories()) : null;
        if (channels != null) {
            for (LiveChannel channel : channels) {
                if (!TextUtils.isEmpty(channel.groupName) && !areas.contains(channel.groupName)) {
                    areas.add(channel.groupName);
                }
            }
        }
        return areas;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Back and Menu both close the menu and are consumed. Every other key, and every key-up,
        // passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            hide();
            return true;
        }
        return false;
    }
}
