/*
 * The constructor wires six lists and starts a background load of categories, channels and
 * favourites. Once the panel is both loaded and attached, the start channel plays; this happens in
 * onChannelsLoaded or onAttach, whichever runs second. A channel's sources are tried one at a
 * time: playSource arms a timeout, and a timeout or player error moves sourceIndex on until the
 * sources run out. MessageEvent 1006 moves the mode between live, time-shift and play-back. Code
 * 1030, or the end of a play-back, returns it to live. Guides are fetched per channel and day and
 * merged into channel.children.
 */
package com.video.family.player.control;

import android.arch.taskexecutor.TaskExecutorDelegate;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.a.a.util.EpgProvider;
import com.app.cache.AppHelper;
import com.callevik.util.CollectionUtils;
import com.callevik.util.DeviceInfo;
import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import com.video.family.R;
import com.video.family.base.OnItemCheckListener;
import com.video.family.base.OnItemClickListener;
import com.video.family.base.OnItemLongClickListener;
import com.video.family.database.DaoOperations;
import com.video.family.db.ChannelDbManager;
import com.video.family.entity.DateItem;
import com.video.family.entity.LiveType;
import com.video.family.entity.RootType;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.event.Grouped;
import com.video.family.event.MessageEvent;
import com.video.family.player.ChannelActionListener;
import com.video.family.player.adapter.ChannelListAdapter;
import com.video.family.player.adapter.DateAdapter;
import com.video.family.player.adapter.EpgAdapter;
import com.video.family.player.adapter.FavorAdapter;
import com.video.family.player.adapter.LiveTypeAdapter;
import com.video.family.player.adapter.MarqueeTypeAdapter;
import com.video.family.util.PrefsHelper;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.player.MediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The channel list and what plays: roots, categories, channels, the days and programmes of the
 * focused channel, and the favourites editor. It loads the channel list, plays the chosen
 * channel's sources in turn, follows the play mode (live, time-shift, play-back) and answers the
 * channel keys.
 */
public class ProgramPanel extends BaseController implements ChannelActionListener {
    private static final String TAG = "Player.ProgramPanel";
    /**
     * One day in milliseconds, 86,400,000. It steps the date list from six days back to one day
     * ahead.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The handler is bound to the thread that builds the panel. The source timeout and the
     * deferred start run on it.
     */
    private final Handler handler = new Handler();
    private final EpgProvider epgProvider = new EpgProvider();
    /**
     * Holds a code-date key for each guide fetch still running. A second request for the same key
     * is dropped until onEpg removes it.
     */
    private final Set<String> epgRequests = new HashSet<>();

    private final LiveTypeAdapter rootAdapter = new LiveTypeAdapter();
    private final MarqueeTypeAdapter typeAdapter = new MarqueeTypeAdapter();
    private final ChannelListAdapter channelAdapter = new ChannelListAdapter();
    private final DateAdapter dateAdapter = new DateAdapter();
    private final EpgAdapter epgAdapter = new EpgAdapter();
    private final FavorAdapter favorAdapter = new FavorAdapter();
    private final RecyclerView channelList;
    private final View favorList;

    private List<LiveType> categories = new ArrayList<>();
    /**
     * onChannelsLoaded replaces both lists whole. Being in channels is what makes a row playable,
     * so marker rows never count.
     */
    private List<LiveChannel> channels = new ArrayList<>();
    /** The list the current channel was chosen from; channel up and down walk it. */
    private List<LiveChannel> playList = new ArrayList<>();
    private LiveChannel currentChannel;
    /**
     * The channel whose days and programmes are shown, set when a channel row gains focus. It can
     * differ from currentChannel.
     */
    private LiveChannel focusedChannel;
    /**
     * The day, as a time in milliseconds, whose programmes are shown. onEpg uses it to refill the
     * list when this channel's guide arrives.
     */
    private long epgDay;
    /**
     * loaded is set once a load finishes, and attached while the panel is registered. start()
     * needs both.
     */
    private boolean loaded;
    private boolean attached;

    private PlayMode playMode = PlayMode.LIVE;
    /**
     * sources stays null until something has played. onAttach and the 1013 handler rely on that.
     */
    private String[] sources;
    private int sourceIndex;
    private HashMap<String, String> sourceOptions;
    /**
     * Tells onPlayerStop whether the current source had prepared before it stopped.
     */
    private boolean prepared;

    /**
     * MIN_VALUE marks no start type or channel. findType and findByCode then match nothing unless
     * a category or channel uses that id or code.
     */
    private int startType = Integer.MIN_VALUE;
    private int startChannel = Integer.MIN_VALUE;

    /** A source that has not prepared within the interval of "set_source_duration" gives way. */
    private final Runnable sourceTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "source timed out: " + sourceIndex);
            // playSource and onPlayerStateChanged both remove the timeout, and only playSource
            // posts it. So at most one is pending, always for the current source.
            nextSource();
        }
    };

    public ProgramPanel(ControllerHost host) {
        super(host);
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_program, host.getRoot(), false);
        rootView.setVisibility(View.GONE);
        host.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        list(R.id.program_roots, rootAdapter);
        list(R.id.program_types, typeAdapter);
        channelList = list(R.id.program_channels, channelAdapter);
        list(R.id.program_dates, dateAdapter);
        list(R.id.program_epg, epgAdapter);
        favorList = list(R.id.program_favor, favorAdapter);
        // The favourites editor starts hidden. The edit row swaps it in for the channel list, and
        // Back swaps it out again.
        favorList.setVisibility(View.GONE);
        // The channel adapter asks for guides through ChannelActionListener, which this panel
        // implements.
        channelAdapter.setActionListener(this);

        rootAdapter.setOnItemClickListener(new OnItemClickListener<RootType>() {
            @Override
            public void onItemClick(View view, RootType root, int position) {
                showRoot(root);
            }
        });
        typeAdapter.setOnItemClickListener(new OnItemClickListener<LiveType>() {
            @Override
            public void onItemClick(View view, LiveType type, int position) {
                showType(type);
            }
        });
        channelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                onChannelClick((LiveChannel) item);
            }
        });
        channelAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object item, int position) {
                // Only real channels toggle; the edit and add rows are ignored.
                if (channels.contains(item)) {
                    toggleFavourite((LiveChannel) item);
                }
            }
        });
        channelAdapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public void onItemCheck(View view, Object item, int position, boolean focused) {
                // Focus alone moves the guide to the focused channel on today's date without
                // playing it.
                if (focused && channels.contains(item)) {
                    showGuide((LiveChannel) item, PlayerManager.getInstance().getCurrentTime());
                }
            }
        });
        dateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (focusedChannel != null) {
                    showGuide(focusedChannel, ((DateItem) item).timestamp);
                }
            }
        });
        epgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                onProgrammeClick((PlaybackEntity) item);
            }
        });
        favorAdapter.setOnItemClickListener(new OnItemClickListener<LiveChannel>() {
            @Override
            public void onItemClick(View view, LiveChannel channel, int position) {
                // Row 0 of the editor is the edit row itself, so only rows from 1 on toggle.
                if (position > 0) {
                    toggleFavourite(channel);
                    favorAdapter.notifyItemChanged(position);
                }
            }
        });
        // Loading starts before the panel is attached; onChannelsLoaded waits for attached before
        // playing anything.
        loadChannels();
    }

    private RecyclerView list(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = rootView.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }

    // ---------------------------------------------------------------- the channel list

    /** Loads the channel list off the main thread, then plays the start channel. */
    private void loadChannels() {
        // The database is opened and read on a background thread. The results go back to the main
        // thread, so lists and adapters only change there.
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                ChannelDbManager db = ChannelDbManager.getInstance(context);
                if (!db.isOpen()) {
                    db.initDb();
                }
                final List<LiveType> types = db.getCategories();
                // With no categories, no channels are read and onChannelsLoaded falls back to
                // empty lists.
                final List<LiveChannel> list = types == null ? null : db.getLocalChannels(types);
                final List<LiveChannel> favourites = DaoOperations.queryAllChannels();
                TaskExecutorDelegate.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onChannelsLoaded(types, list, favourites);
                    }
                });
            }
        });
    }

    private void onChannelsLoaded(List<LiveType> types, List<LiveChannel> list, List<LiveChannel> favourites) {
        categories = types != null ? types : new ArrayList<LiveType>();
        channels = list != null ? list : new ArrayList<LiveChannel>();
        for (LiveChannel channel : channels) {
            // Favourite membership is added to each channel's types from the stored favourites, so
            // channelsOf(FAVORITES) can match on types.
            if (favourites.contains(channel)) {
                channel.types.add(LiveType.FAVORITES);
            }
        }
        rootAdapter.setItems(Arrays.asList(RootType.MAIN_LIST, RootType.PROVINCE, RootType.SHARE_CODE, RootType.SELF_BUILT));
        // A reload with a channel playing only redraws the main root and plays nothing new. A
        // reload while nothing plays acts like a first load and starts only if attached.
        if (loaded && currentChannel != null) {
            // reloaded: the channel playing stays, found again in the new list
            LiveChannel same = find(currentChannel);
            // The new list's equal entry becomes current, so flags set later land on objects the
            // new rows hold. If no entry matches, the old object stays.
            currentChannel = same != null ? same : currentChannel;
            showRoot(RootType.MAIN_LIST);
        } else if (attached) {
            start();
        }
        // loaded is set last, so it is still false while start() runs from here.
        loaded = true;
    }

    /**
     * Plays the channel the screen was opened with, else the first of the favourites (with
     * "set_auto_favor") or of the list. The overlays hear of it, so it waits for them to attach.
     */
    private void start() {
        // startChannel is matched against channel codes and startType against category ids.
        LiveChannel start = findByCode(startChannel);
        LiveType type = findType(startType);
        // Without a start type, set_auto_favor opens the favourites, but only when at least one
        // channel is a favourite.
        if (type == null && PrefsHelper.getBoolean(context, "set_auto_favor") && !channelsOf(LiveType.FAVORITES).isEmpty()) {
            type = LiveType.FAVORITES;
        }
        showRoot(RootType.MAIN_LIST);
        if (type != null) {
            showType(type);
        }
        // A start channel among the shown rows gets those rows as its play list; otherwise it gets
        // the whole list. With favourites [X, Y] shown and no start channel, X plays and channel
        // up goes to Y.
        List<LiveChannel> shown = playableOf(channelAdapter.getItems());
        if (start == null && !shown.isEmpty()) {
            start = shown.get(0);
        }
        if (start != null) {
            playChannel(start, shown.contains(start) ? shown : channels);
        }
    }

    private void showRoot(RootType root) {
        // Roots are matched by reference, so exactly the given object is marked.
        for (Object item : rootAdapter.getItems()) {
            ((RootType) item).isSelected = item == root;
        }
        rootAdapter.notifyDataSetChanged();
        List<LiveType> types = new ArrayList<>();
        if (root == RootType.SHARE_CODE) {
            types.add(LiveType.ALL_SHARE_CODES);
        } else if (root == RootType.SELF_BUILT) {
            types.add(LiveType.ALL_SELF_BUILT);
        } else if (root == RootType.PROVINCE) {
            for (LiveChannel channel : channels) {
                // Each distinct non-empty group name becomes a type built here, with the same
                // source string channelsOf tests. channelsOf then matches channels by that group
                // name.
                LiveType area = new LiveType("省份", channel.groupName, channel.groupName);
                if (!TextUtils.isEmpty(channel.groupName) && !types.contains(area)) {
                    types.add(area);
                }
            }
        } else {
            // The main root lists all channels, then favourites, then the loaded categories.
            types.add(LiveType.ALL_CHANNELS);
            types.add(LiveType.FAVORITES);
            types.addAll(categories);
        }
        typeAdapter.setItems(types);
        // The first type of the root opens at once. Only a province root with no group names shows
        // no channels.
        if (!types.isEmpty()) {
            showType(types.get(0));
        }
    }

    private void showType(LiveType type) {
        for (Object item : typeAdapter.getItems()) {
            ((LiveType) item).isSelected = item.equals(type);
        }
        typeAdapter.notifyDataSetChanged();
        // Showing a type always leaves the favourites editor for the channel list.
        favorList.setVisibility(View.GONE);
        channelList.setVisibility(View.VISIBLE);
        channelAdapter.setItems(channelsOf(type));
    }

    /** The rows of a category: the favourites come with their edit and count rows. */
    private List<LiveChannel> channelsOf(LiveType type) {
        List<LiveChannel> list = new ArrayList<>();
        if (LiveType.FAVORITES.equals(type)) {
            list.add(LiveChannel.favoriteEdit);
            list.add(LiveChannel.favorited);
        } else if (LiveType.ALL_SHARE_CODES.equals(type)) {
            list.add(LiveChannel.addShare);
        } else if (LiveType.ALL_SELF_BUILT.equals(type)) {
            list.add(LiveChannel.addCustom);
        }
        for (LiveChannel channel : channels) {
            // ALL_CHANNELS takes every channel. A type built in showRoot matches the group name,
            // and PROVINCE_CHANNELS matches the device's area. The share-code and self-built types
            // match the channel's type string. Any other type, favourites included, matches the
            // channel's own types.
            boolean member = LiveType.ALL_CHANNELS.equals(type)
                    || "省份".equals(type.source) && TextUtils.equals(type.name, channel.groupName)
                    || LiveType.PROVINCE_CHANNELS.equals(type) && TextUtils.equals(DeviceInfo.getArea(context), channel.groupName)
                    || LiveType.ALL_SHARE_CODES.equals(type) && "分享码".equals(channel.type)
                    || LiveType.ALL_SELF_BUILT.equals(type) && "自建频道".equals(channel.type)
                    || channel.types != null && channel.types.contains(type);
            if (member) {
                list.add(channel);
            }
        }
        return list;
    }

    private List<LiveChannel> playableOf(List<?> rows) {
        List<LiveChannel> list = new ArrayList<>();
        for (Object row : rows) {
            // Marker rows are dropped and the order of the channels is kept.
            if (channels.contains(row)) {
                list.add((LiveChannel) row);
            }
        }
        return list;
    }

    private LiveType findType(int typeId) {
        for (LiveType type : categories) {
            if (type.typeId == typeId) {
                return type;
            }
        }
        // FAVORITES is not a loaded category, so its id is checked apart from the list.
        return typeId == LiveType.FAVORITES.typeId ? LiveType.FAVORITES : null;
    }

    private LiveChannel findByCode(int code) {
        for (LiveChannel channel : channels) {
            // The number is compared as text, so 5 matches code 5 but not 05.
            if (String.valueOf(code).equals(channel.code)) {
                return channel;
            }
        }
        return null;
    }

    private LiveChannel find(LiveChannel channel) {
        // Looks up by equality and returns the list's own object.
        int index = channels.indexOf(channel);
        return index >= 0 ? channels.get(index) : null;
    }

    private void onChannelClick(LiveChannel channel) {
        // The editor lists every channel behind the edit row. A click on a row toggles it, and
        // Back returns to the favourites category.
        if (channel == LiveChannel.favoriteEdit) {
            List<LiveChannel> rows = new ArrayList<>();
            rows.add(LiveChannel.favoriteEdit);
            rows.addAll(channels);
            favorAdapter.setItems(rows);
            channelList.setVisibility(View.GONE);
            favorList.setVisibility(View.VISIBLE);
            favorList.requestFocus();
        } else if (channel == LiveChannel.addShare) {
            // The add rows post their code over EventBus and leave the panel open.
            EventBus.getDefault().post(new MessageEvent<>(1019, null));
        } else if (channel == LiveChannel.addCustom) {
            EventBus.getDefault().post(new MessageEvent<>(1021, null));
        } else if (channel != LiveChannel.favorited) {
            // Any other row except the favourite count row plays with the rows on screen as its
            // play list and closes the panel.
            playChannel(channel, playableOf(channelAdapter.getItems()));
            hide();
        }
    }

    private void toggleFavourite(LiveChannel channel) {
        DaoOperations.toggleFavourite(channel);
        // the rows are bound again in place (with a payload), so the focused row keeps the focus
        channelAdapter.notifyItemRangeChanged(0, channelAdapter.getItemCount(), channel);
    }

    // ---------------------------------------------------------------- what plays

    public void setType(int type) {
        // Read only by start(), so it matters only if set before the first start.
        startType = type;
    }

    public void setChannel(int channel) {
        // Read only by start(). switchChannel also sets it when the code is not found.
        startChannel = channel;
    }

    /** Plays the channel with this code, once the list is there. */
    public void switchChannel(int channel) {
        LiveChannel found = findByCode(channel);
        if (found != null) {
            // The channel stays in the current play list when it belongs to it.
            playChannel(found, playList.contains(found) ? playList : channels);
        } else {
            // Before the list has loaded, or with an unknown code, the code is kept for start().
            startChannel = channel;
        }
    }

    /** Plays a url that is no channel of the list. */
    public void playUrl(String url) {
        // With currentChannel cleared, channel keys do nothing and a 1013 replays this url. The
        // play mode is left as it was.
        currentChannel = null;
        play(new String[]{url}, null);
    }

    private void playChannel(LiveChannel channel, List<LiveChannel> from) {
        // Only one channel carries selected: the old one is cleared before the new one is set, and
        // the redraw moves the mark.
        if (currentChannel != null) {
            currentChannel.selected = false;
        }
        channel.selected = true;
        currentChannel = channel;
        playList = from;
        channelAdapter.notifyDataSetChanged();
        // The decoder is the channel's own choice stored under its name and code plus set_decode,
        // else set_default_decode. It is set before the source is given.
        host.setDecodeTypeNoRestart(PrefsHelper.getInt(context, channel.name + channel.code + "set_decode",
                PrefsHelper.getInt(context, "set_default_decode")));
        // Order of posts: 1016 with the live mode, the channel itself (which MenuController
        // keeps), 1007 with an extra telling whether the channel has no programmes, then 1035.
        setMode(PlayMode.LIVE, null);
        EventBus.getDefault().post(channel);
        MessageEvent<LiveChannel> navi = new MessageEvent<>(1007, channel);
        navi.extra = CollectionUtils.isEmpty(channel.children);
        EventBus.getDefault().post(navi);
        EventBus.getDefault().post(new MessageEvent<>(1035, null));
        // Today's guide is fetched along with the live play. The fetch is skipped without an
        // epgCode or while the same day is already being fetched.
        requestEpg(channel, PlayerManager.getInstance().getCurrentTime());
        playLive();
    }

    /** Plays the sources in turn from the first; options go with each. */
    private void play(String[] urls, HashMap<String, String> options) {
        // A null list becomes empty, so playSource posts 1009 at once.
        sources = urls != null ? urls : new String[0];
        sourceOptions = options;
        sourceIndex = 0;
        playSource();
    }

    /** Plays the channel's live sources from the one it keeps as chosen (its sort). */
    private void playLive() {
        sources = currentChannel.urls != null ? currentChannel.urls : new String[0];
        sourceOptions = null;
        // A sort outside the list falls back to the first source: with two urls, sort 1 starts at
        // the second and sort 5 at the first.
        sourceIndex = currentChannel.sort < sources.length ? currentChannel.sort : 0;
        playSource();
    }

    private void playSource() {
        handler.removeCallbacks(sourceTimeout);
        // Past the last source the timeout is already cleared and 1009 is posted, the same code a
        // prepared source posts. Nothing more is tried until something plays again.
        if (sourceIndex >= sources.length) {
            Logger.d(TAG, "no source left");
            EventBus.getDefault().post(new MessageEvent<>(1009, null));
            return;
        }
        prepared = false;
        EventBus.getDefault().post(new MessageEvent<>(1008, null));
        // a source may carry a label: "url$高清"
        String url = sources[sourceIndex].split("\\$")[0];
        Logger.d(TAG, "play " + url);
        // Only the time-shift path sets options; live, url and play-back sources go through the
        // plain call.
        if (sourceOptions != null) {
            host.setDataSourceWithOptions(url, sourceOptions);
        } else {
            host.setDataSource(url);
        }
        // The timeout is armed after the source is handed over. Preparing, an error through
        // nextSource, or the next playSource clears it.
        handler.postDelayed(sourceTimeout, sourceInterval());
    }

    private long sourceInterval() {
        // set_source_duration indexes 20, 15 and 10 seconds. Index 2 gives 10,000 ms, and any
        // index outside 0 to 2 gives 20 seconds.
        int[] seconds = {20, 15, 10};
        int index = PrefsHelper.getInt(context, "set_source_duration");
        return seconds[index >= 0 && index < seconds.length ? index : 0] * 1000L;
    }

    private void nextSource() {
        sourceIndex++;
        // Only a live channel remembers the source it moved to, and only while one is left, so a
        // later playLive starts there. Time-shift and play-back leave sort alone.
        if (playMode == PlayMode.LIVE && currentChannel != null && sourceIndex < sources.length) {
            currentChannel.sort = sourceIndex;
        }
        playSource();
    }

    private void setMode(PlayMode mode, PlaybackEntity entity) {
        // The mode is posted as 1016, with the programme as extra for play-back and null
        // otherwise.
        playMode = mode;
        MessageEvent<PlayMode> event = new MessageEvent<>(1016, mode);
        event.extra = entity;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer mp) {
        // Preparing stops the timeout and sets prepared, which later lets onPlayerStop play the
        // same source again.
        handler.removeCallbacks(sourceTimeout);
        prepared = true;
        EventBus.getDefault().post(new MessageEvent<>(1009, null));
    }

    @Override
    public boolean onSeekFinished(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "error " + what + "," + extra + " on source " + sourceIndex);
        // Any error, whatever what and extra hold, moves to the next source and is reported as
        // handled.
        nextSource();
        return true;
    }

    @Override
    public void onPlayerStop(MediaPlayer mp) {
        // A finished play-back returns to live. A source that had prepared plays again from the
        // same index; one that stopped before preparing is left to its pending timeout.
        if (playMode == PlayMode.PLAY_BACK) {
            backToLive();
        } else if (prepared) {
            playSource();
        }
    }

    private void backToLive() {
        // Does nothing when no listed channel was playing, such as after playUrl.
        if (currentChannel != null) {
            setMode(PlayMode.LIVE, null);
            playLive();
        }
    }

    // ---------------------------------------------------------------- events

    @Override
    public void onAttach() {
        super.onAttach();
        EventBus.getDefault().register(this);
        attached = true;
        // Starts here only after loading, with nothing ever played; a non-null sources means
        // something already has.
        if (loaded && currentChannel == null && sources == null) {
            // after the other overlays, which attach in the same round
            handler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        attached = false;
        // the playing icon's endless animation ends with the screen; showing the icon starts a new one
        if (channelAdapter.playingAnimator != null) {
            channelAdapter.playingAnimator.cancel();
            channelAdapter.playingAnimator = null;
        }
    }

    /** 1001 is channel up, 1002 channel down. */
    @Subscribe
    public void onChannelKey(Integer code) {
        if (currentChannel == null || playList.isEmpty()) {
            return;
        }
        int index = playList.indexOf(currentChannel);
        // Up moves to the next entry and down to the previous, wrapping at both ends: in a list of
        // 4, down from 0 gives (-1 + 4) % 4 = 3. A channel missing from the list has index -1, so
        // up plays the first entry. Any other Integer changes nothing.
        int next = code == 1001 ? index + 1 : code == 1002 ? index - 1 : index;
        if (next != index) {
            playChannel(playList.get((next + playList.size()) % playList.size()), playList);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.code) {
            case 1017:
                // a number typed on the remote
                for (LiveChannel channel : channels) {
                    // Leading zeros are stripped but one digit is always kept: 007 matches rank 7,
                    // and 000 becomes 0. The first matching channel plays, with the whole list as
                    // its play list.
                    if (String.valueOf(channel.rank).equals(String.valueOf(event.data).replaceFirst("^0+(?=.)", ""))) {
                        playChannel(channel, channels);
                        break;
                    }
                }
                break;
            case 1013:
                // plays again what was playing; live, from the source the channel keeps
                if (playMode == PlayMode.LIVE && currentChannel != null) {
                    playLive();
                } else if (sources != null) {
                    playSource();
                }
                break;
            case 1006:
                // Time-shift needs the channel's aliases as its sources.
                if (event.data == PlayMode.TS && currentChannel != null && currentChannel.aliases != null) {
                    // the time-shift stream spans the whole window; the extra is how far behind
                    // live to play
                    HashMap<String, String> options = new HashMap<>();
                    // startPosition is TsController.LONGEST_TIME minus the extra: an extra of 0
                    // gives LONGEST_TIME, and an extra equal to LONGEST_TIME gives 0.
                    options.put("startPosition", String.valueOf(TsController.LONGEST_TIME - ((Number) event.extra).longValue()));
                    setMode(PlayMode.TS, null);
                    play(currentChannel.aliases, options);
                } else if (event.data == PlayMode.PLAY_BACK && event.extra instanceof PlaybackEntity) {
                    PlaybackEntity entity = (PlaybackEntity) event.extra;
                    setMode(PlayMode.PLAY_BACK, entity);
                    // the catch-up request names the programme's window, from the time picked
                    sources = new String[entity.urls.length];
                    for (int i = 0; i < sources.length; i++) {
                        String url = entity.urls[i].split("\\$")[0];
                        // Times go out in seconds. A url without a query, seekTime 3,600,000 and
                        // endTime 7,200,000 give url?starttime=3600&endtime=7200. A url that
                        // already has a query gets & instead, and any $ label is cut first.
                        sources[i] = url + (url.contains("?") ? "&" : "?") + "starttime=" + entity.seekTime / 1000 + "&endtime=" + entity.endTime / 1000;
                    }
                    sourceOptions = null;
                    // Play-back starts at the source the entity names; onProgrammeClick sets it to
                    // 0.
                    sourceIndex = entity.urlIndex;
                    playSource();
                } else if (event.data == PlayMode.LIVE && playMode != PlayMode.LIVE) {
                    // A request for live while already live is ignored.
                    backToLive();
                }
                break;
            case 1030:
                // Code 1030 restarts the live sources from any mode, even when already live.
                backToLive();
                break;
            case 2002:
                // the channels the rules hide are asked for
                PrefsHelper.putBoolean(context, "showHideChannel", true);
                // The playing channel stays, because onChannelsLoaded finds it again in the new
                // list.
                loadChannels();
                break;
        }
    }

    // ---------------------------------------------------------------- the programme guide

    private void showGuide(LiveChannel channel, long day) {
        focusedChannel = channel;
        epgDay = day;
        long now = PlayerManager.getInstance().getCurrentTime();
        List<DateItem> days = new ArrayList<>();
        // Eight days, six before today through tomorrow, each a whole number of days from now. The
        // day whose formatted date equals that of day is marked.
        for (int n = -6; n <= 1; n++) {
            DateItem item = new DateItem(now + n * DAY, now);
            item.isSelected = AppHelper.get().getDate(2, item.timestamp).equals(AppHelper.get().getDate(2, day));
            days.add(item);
        }
        dateAdapter.setItems(days);
        epgAdapter.setItems(guideOf(channel, day));
        // Stored programmes show at once; the fetch refreshes them when it lands.
        requestEpg(channel, day);
    }

    private List<PlaybackEntity> guideOf(LiveChannel channel, long day) {
        List<PlaybackEntity> list = new ArrayList<>();
        String date = AppHelper.get().getDate(2, day);
        if (channel.children != null) {
            for (PlaybackEntity entity : channel.children) {
                // Programmes are grouped by the date their start falls on, so one crossing
                // midnight belongs to the day it began.
                if (AppHelper.get().getDate(2, entity.startTime).equals(date)) {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /**
     * Fetches the channel's guide for the day through EpgProvider, then fills the channel's
     * programmes and the one on now, and posts the result.
     */
    @Override
    public void requestEpg(final LiveChannel channel, final long time) {
        final String date = AppHelper.get().getDate(2, time);
        final String key = channel.code + "-" + date;
        // add returns false for a key already present, so a day being fetched is not fetched
        // twice. Without an epgCode nothing is fetched.
        if (TextUtils.isEmpty(channel.epgCode) || !epgRequests.add(key)) {
            return;
        }
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // EpgProvider is called off the main thread. The parse, with its database check
                // for stored reservations, runs there too.
                final List<PlaybackEntity> day = parseGuide(channel, epgProvider.getEPG(channel.name, channel.epgCode, date));
                TaskExecutorDelegate.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onEpg(channel, day, key);
                    }
                });
            }
        });
    }

    private List<PlaybackEntity> parseGuide(LiveChannel channel, String json) {
        List<PlaybackEntity> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            // The response is a JSON array of objects with text, startTime and endTime, the times
            // as yyyy-MM-dd HH:mm:ss.
            JSONArray array = new JSONArray(json);
            long now = PlayerManager.getInstance().getCurrentTime();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // vid takes the channel code and id stays null.
                PlaybackEntity entity = new PlaybackEntity(null, channel.code, item.optString("text"),
                        AppHelper.get().date2TimeStamp(item.optString("startTime"), "yyyy-MM-dd HH:mm:ss"),
                        AppHelper.get().date2TimeStamp(item.optString("endTime"), "yyyy-MM-dd HH:mm:ss"));
                // Every programme of the channel shares the channel's replay urls array.
                entity.urls = channel.replayUrls;
                // Play-back starts at the programme's beginning until seekTime is moved.
                entity.seekTime = entity.startTime;
                // A programme can be played back only when the channel has replay urls and the
                // programme has ended by now.
                entity.reminded = channel.replayUrls != null && channel.replayUrls.length > 0 && entity.endTime <= now;
                entity.notified = DaoOperations.existsEpg(entity);
                list.add(entity);
            }
        } catch (Exception e) {
            // A malformed response is logged, and whatever was parsed before the failure is
            // returned, possibly nothing.
            Logger.e(TAG, "guide of " + channel.name + ": " + e);
        }
        return list;
    }

    private void onEpg(LiveChannel channel, List<PlaybackEntity> day, String key) {
        // The key is freed first, so after an empty result the day can be requested again.
        epgRequests.remove(key);
        if (day.isEmpty()) {
            return;
        }
        // A copy is edited, then replaces channel.children. The date of the first fetched
        // programme picks which entries go: stored days D1 and D2 plus a fetch for D2 leave D1's
        // entries and the new D2 list, sorted by start time.
        List<PlaybackEntity> all = channel.children != null ? new ArrayList<>(channel.children) : new ArrayList<PlaybackEntity>();
        String date = AppHelper.get().getDate(2, day.get(0).startTime);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (AppHelper.get().getDate(2, all.get(i).startTime).equals(date)) {
                all.remove(i);
            }
        }
        all.addAll(day);
        Collections.sort(all, new Comparator<PlaybackEntity>() {
            @Override
            public int compare(PlaybackEntity a, PlaybackEntity b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        channel.children = all;
        channel.parent = null;
        // parent is cleared, then set to the programme getCurrentProgram picks from the new list.
        channel.parent = ChannelListAdapter.getCurrentProgram(channel);
        // The merged list is posted with its channel in a Grouped event.
        EventBus.getDefault().post(new Grouped<>(channel, all));
        // the channel's row is bound again in place, so a focused row keeps the focus
        int row = channelAdapter.getItems().indexOf(channel);
        if (row >= 0) {
            channelAdapter.notifyItemChanged(row, channel);
        }
        // The programme list is refilled only while this channel's guide is shown, for the day
        // last picked.
        if (channel == focusedChannel) {
            epgAdapter.setItems(guideOf(channel, epgDay));
        }
    }

    private void onProgrammeClick(PlaybackEntity entity) {
        // The current time decides the action: 1 is a programme to come, 0 one on now, and -1 one
        // that has ended.
        int when = entity.compareWithTime(PlayerManager.getInstance().getCurrentTime());
        LiveChannel channel = focusedChannel;
        if (when == 1) {
            // A programme to come toggles its reservation. A stored one is deleted here, and a new
            // one goes out by broadcast. notified flips at once either way, so the row redraws
            // without waiting.
            if (entity.notified) {
                DaoOperations.deleteEpg(entity);
                entity.notified = false;
            } else {
                // the reservation goes to ReserveReceiver, which keeps it and reminds of it
                Intent intent = new Intent("com.video.family.reserve");
                // setPackage limits delivery to receivers in this app's package.
                intent.setPackage(context.getPackageName());
                intent.putExtra("vid", entity.vid);
                intent.putExtra("name", entity.name);
                intent.putExtra("startTime", entity.startTime);
                context.sendBroadcast(intent);
                entity.notified = true;
            }
            epgAdapter.notifyDataSetChanged();
        } else if (when == 0 && channel != null) {
            // A programme on now plays its channel live and closes the panel.
            playChannel(channel, playList.contains(channel) ? playList : channels);
            hide();
        } else if (entity.reminded && channel != null) {
            // An ended programme plays back only when reminded is set. Its channel is switched to
            // first if another one is playing. Then 1006 asks onEvent to play back from the first
            // source at the programme's start.
            if (channel != currentChannel) {
                playChannel(channel, playList.contains(channel) ? playList : channels);
            }
            entity.urlIndex = 0;
            entity.seekTime = entity.startTime;
            MessageEvent<PlayMode> event = new MessageEvent<>(1006, PlayMode.PLAY_BACK);
            event.extra = entity;
            EventBus.getDefault().post(event);
            hide();
        }
    }

    // ---------------------------------------------------------------- showing

    @Override
    public void show() {
        super.show();
        rootView.setVisibility(View.VISIBLE);
        favorList.setVisibility(View.GONE);
        channelList.setVisibility(View.VISIBLE);
        // the rows show what is stored now, such as "set_channel_no" changed while the panel was closed
        channelAdapter.notifyItemRangeChanged(0, channelAdapter.getItemCount(), rootView);
        // With no current channel, or one not shown, indexOf gives -1 and only the list takes
        // focus.
        final int index = channelAdapter.getItems().indexOf(currentChannel);
        if (index >= 0) {
            channelList.scrollToPosition(index);
            if (currentChannel != null) {
                showGuide(currentChannel, PlayerManager.getInstance().getCurrentTime());
            }
            // once laid out, the playing row takes the focus, so its guide stays
            channelList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so focus is asked for once, after the first
                    // layout pass.
                    channelList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // If the row is not laid out, the list itself takes focus.
                    View row = channelList.getLayoutManager().findViewByPosition(index);
                    (row != null ? row : channelList).requestFocus();
                }
            });
        } else {
            channelList.requestFocus();
        }
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back in the favourites editor returns to the favourites category instead of closing.
            if (favorList.getVisibility() == View.VISIBLE) {
                showType(LiveType.FAVORITES);
            } else {
                hide();
            }
            return true;
        }
        return false;
    }
}
