/*
 * Keeps one shared read-write SQLite handle to a channel list file in the app's files directory,
 * and turns its list, category and setting tables into LiveChannel, LiveType and SettingType
 * objects. initDb must run before any reader: it asks a config endpoint for a version and
 * downloads a newer file when one is offered. It then opens the file and copies it to a backup. If
 * opening fails it falls back to the backup, then to repeated re-downloads, then to a file copied
 * in by FileUtil. The three readers share one filter chain built on AreaModelFilter and a
 * code_area JSON keyed by distribution channel; a preference can bypass that chain for channels
 * and categories. Every instance method that touches the handle is synchronized on the single
 * instance.
 */
package com.video.family.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.callevik.i111111l.download.HttpHelper;
import com.callevik.util.DeviceInfo;
import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import com.core.util.NetworkUtils;
import com.video.family.config.ServerConfig;
import com.video.family.entity.LiveType;
import com.video.family.entity.SettingType;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.ChannelListEvent;
import com.video.family.util.AppUtils;
import com.video.family.util.AreaModelFilter;
import com.video.family.util.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDbManager {

    private static final String TAG = ChannelDbManager.class.getSimpleName();
    /**
     * Lazily created by getInstance; every caller shares this object and its open handle.
     */
    private static ChannelDbManager instance;
    /**
     * deleteDbFiles and backupDb match on-disk files by these names used as prefixes, so they also
     * catch SQLite sidecar files such as the -journal file.
     */
    private static String DB_NAME = "list.db";
    private static String BACKUP_DB_NAME = "list_bk.db";
    private Context context;
    /**
     * Stays null until openDb or the backup open in initDb succeeds; every reader dereferences it,
     * so they need a successful initDb first.
     */
    private SQLiteDatabase database = null;
    /**
     * Counts failed initDb rounds for the life of the instance and is never reset here, so once it
     * passes 3, any later failed init goes straight to the FileUtil fallback.
     */
    private int retryCount = 0;
    /**
     * getLocalChannels only ever sets this to true, when a filter drops a channel; nothing in this
     * class clears it.
     */
    public boolean hasHiddenChannels = false;
    private HashMap<String, Integer> categoryIdMap = new HashMap<>();
    private HashMap<String, Integer> categoryIndexMap = new HashMap<>();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ChannelDbManager(Context context) {
        this.context = context;
    }


    /**
     * Double-checked creation under the class lock; it stores the application context, so the
     * Context passed in by the first caller is not itself retained.
     */
    public static ChannelDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelDbManager.class) {
                if (instance == null) {
                    instance = new ChannelDbManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reports only whether a handle was ever assigned; a failed reopen leaves the earlier handle
     * in place, so this does not prove the current file is readable.
     */
    public synchronized boolean isOpen() {
        return database != null;
    }

    /**
     * Blocks on a network request and may sleep and recurse, so call it off the UI thread; returns
     * whether some database file ended up open.
     */
    public synchronized boolean initDb() {
        Logger.d(TAG, "init ");
        File dbFile = new File(getDefaultDbPath(context));
        Logger.d(TAG, "db:" + dbFile.exists());
        // The config response is expected to be JSON carrying code, data.version and data.url.
        String urlString = String.format("%s/live-api/live/dbconfig/1.json", ServerConfig.apiUrl);
        String response = HttpHelper.getInstance().get(urlString);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any other code, an empty response or malformed JSON skips the download check,
                // and whatever file is already on disk is opened.
                if (jsonObject.optInt("code") == 10000) {
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    long ver = dataJSON.optLong("version");
                    Logger.d(TAG, "ver:" + ver + ",lastVer:" + getDbVersion());
                    // Example: stored version 5, server version 7 means download; server version 5
                    // or lower keeps the current file.
                    if (ver > getDbVersion()) {
                        if (downloadDb(dataJSON.optString("url"))) {
                            // The version is saved only after a successful download, so a failed
                            // download is attempted again on the next init.
                            PrefsHelper.putLong(context, "livedbVer", ver);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // openDb also refreshes the backup copy when it succeeds.
        boolean loadSuccess = openDb();
        if (!loadSuccess) {
            try {
                Logger.d(TAG, "try to load backup db");
                // Opens list_bk.db directly and does not make a new backup from it.
                database = SQLiteDatabase.openDatabase(getDbPath(context, true), null, SQLiteDatabase.OPEN_READWRITE);
                loadSuccess = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // With both files unreadable, the stored version is reset to 0 so the next round's
        // comparison forces a fresh download of whatever version the server reports.
        if (!loadSuccess) {
            retryCount++;
            if (retryCount <= 3) {
                PrefsHelper.putLong(context, "livedbVer", 0L);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Recursive round; each nested call increments retryCount again. The call where
                // the count reaches 4 takes the fallback branch, and the outer calls just pass its
                // result up.
                loadSuccess = initDb();
            } else {
                // Last resort: clear all list files, copy the source named yjzb via FileUtil into
                // the main path, and open it.
                deleteDbFiles();
                FileUtil.copyFile(context, "yjzb", getDefaultDbPath(context));
                loadSuccess = openDb();
                // A fixed version is recorded so later inits download only when the server reports
                // a higher value.
                PrefsHelper.putLong(context, "livedbVer", 1584573140900L);
                // The event is sticky, so subscribers that register after this post still receive
                // it; offline, it carries no message.
                if (!NetworkUtils.isConnected()) {
                    EventBus.getDefault().postSticky(new ChannelListEvent());
                } else {
                    String activationCode = NetworkUtils.resolveHost(ServerConfig.apiUrl.replace("https://", ""));
                    ChannelListEvent event = new ChannelListEvent();
                    // Only the text before the first "---" is kept and trimmed. Example: "Hello
                    // --- rest" gives "Hello".
                    if (activationCode.contains("---")) {
                        event.message = activationCode.split("---")[0].trim();//提示语
                    } else {
                        event.message = activationCode;//提示语
                    }
                    // Device name and device code are appended on a new line, joined by an
                    // underscore.
                    event.message += "\n" + DeviceInfo.getDeviceName(context) + "_" + DeviceInfo.getDeviceCode(context);
                    EventBus.getDefault().postSticky(event);
                }
            }
        }
        return loadSuccess;
    }

    /**
     * Returns false and leaves database unchanged when the main file cannot be opened.
     */
    private boolean openDb() {
        boolean loadSuccess = true;
        try {
            // The backup is copied only after an open succeeds, so a file that fails to open never
            // replaces the last good backup.
            database = SQLiteDatabase.openDatabase(getDefaultDbPath(context), null, SQLiteDatabase.OPEN_READWRITE);
            //做一次备份
            backupDb();
        } catch (Exception ex) {
            ex.printStackTrace();
            loadSuccess = false;
        }
        Logger.d(TAG, "loadDb sucess = " + loadSuccess);
        return loadSuccess;
    }

    /**
     * Copies the main file byte for byte onto list_bk.db. Every exception is swallowed, so a
     * failed backup never changes openDb's result.
     */
    private void backupDb() {
        try {
            InputStream backUp = new FileInputStream(new File(getDbPath(context, false)));
            File bkFile = new File(getDbPath(context, true));
            // Sidecar files named list_bk.db-... are removed before the backup is replaced, so
            // SQLite does not pair an old journal with the new copy.
            if (bkFile.exists()) {
                File dbDir = bkFile.getParentFile();
                if (dbDir.exists()) {
                    for (File file : dbDir.listFiles()) {
                        if (file.getName().startsWith("list_bk.db-")) {
                            file.delete();
                        }
                    }
                }
            }
            if (bkFile.exists()) {
                bkFile.delete();
            }
            // Copies in 1 KB chunks until read returns -1 at end of file.
            OutputStream output = new FileOutputStream(bkFile);
            byte[] buffer = new byte[1024];
            int c;
            while ((c = backUp.read(buffer)) > 0) {
                output.write(buffer, 0, c);
            }
            backUp.close();
            output.close();
            Logger.i(TAG, "update back up success");
        } catch (Exception ex) {
        }
    }

    /**
     * A default of 0 means that on a fresh install any positive server version triggers a
     * download.
     */
    public long getDbVersion() {
        return PrefsHelper.getLong(context, "livedbVer", 0);
    }

    public static String getDefaultDbPath(Context context) {
        return getDbPath(context, false);
    }

    /**
     * Both names resolve inside the app's private files directory through getFileStreamPath, so
     * main and backup always share a folder.
     */
    public static String getDbPath(Context context, boolean isBackUp) {
        return context.getFileStreamPath(isBackUp ? BACKUP_DB_NAME : DB_NAME).getAbsolutePath();
    }


    /**
     * Builds one LiveChannel per list row, in sort-descending order when that column exists.
     * Returns null when the handle is missing or the query throws. If a row fails partway through,
     * the channels collected so far are returned.
     */
    public synchronized ArrayList<LiveChannel> getLocalChannels(List<LiveType> categories) {
        long t1 = System.currentTimeMillis();
        ArrayList<LiveChannel> channelArrayList = null;
        Cursor cursor = null;
        try {
            Logger.i(TAG, "getChannels = " + database);
            // Older files without a sort column are read in table order instead of failing the
            // query.
            boolean containsSort = hasColumn(database, "list", "sort");
            String sql = containsSort ? "select * from list order by sort desc" : "select * from list";
            cursor = database.rawQuery(sql, null);
            Logger.i(TAG, "cursor = " + cursor);
            if (cursor != null) {
                channelArrayList = new ArrayList<>();
                String tvgId;
                int cid;
                String name;
                String region;
                String block;
                String urls;
                String hdUrls;
                String pin;
                String alias;
                String region_show;
                String region_block;
                String device_show;
                String device_block;
                String area;
                String area_show;
                String area_block;
                String shopMask;
                int no;
                int type;
                int epgType;
                // Each optional column is looked up by name per row; when it is missing, the
                // defaults are "" for text, 1 for type and epg_type, 0 for no, and null for
                // code_area.
                while (cursor.moveToNext()) {
                    tvgId = cursor.getString(cursor.getColumnIndex("vid"));
                    cid = cursor.getInt(cursor.getColumnIndex("cid"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    alias = cursor.getString(cursor.getColumnIndex("epg_code"));
                    region = cursor.getString(cursor.getColumnIndex("area"));
                    urls = cursor.getString(cursor.getColumnIndex("url"));
                    hdUrls = cursor.getString(cursor.getColumnIndex("ts_url"));
                    pin = cursor.getColumnIndex("key") != -1 ? cursor.getString(cursor.getColumnIndex("key")) : "";
                    block = cursor.getColumnIndex("replay_url") != -1 ? cursor.getString(cursor.getColumnIndex("replay_url")) : "";
                    region_show = cursor.getColumnIndex("area_show") != -1 ? cursor.getString(cursor.getColumnIndex("area_show")) : "";
                    region_block = cursor.getColumnIndex("area_block") != -1 ? cursor.getString(cursor.getColumnIndex("area_block")) : "";
                    device_show = cursor.getColumnIndex("device_show") != -1 ? cursor.getString(cursor.getColumnIndex("device_show")) : "";
                    device_block = cursor.getColumnIndex("device_block") != -1 ? cursor.getString(cursor.getColumnIndex("device_block")) : "";
                    area_show = cursor.getColumnIndex("code_show") != -1 ? cursor.getString(cursor.getColumnIndex("code_show")) : "";
                    area_block = cursor.getColumnIndex("code_block") != -1 ? cursor.getString(cursor.getColumnIndex("code_block")) : "";
                    type = cursor.getColumnIndex("type") != -1 ? cursor.getInt(cursor.getColumnIndex("type")) : 1;
                    epgType = cursor.getColumnIndex("epg_type") != -1 ? cursor.getInt(cursor.getColumnIndex("epg_type")) : 1;
                    area = cursor.getColumnIndex("code_area") != -1 ? cursor.getString(cursor.getColumnIndex("code_area")) : null;
                    no = cursor.getColumnIndex("no") != -1 ? cursor.getInt(cursor.getColumnIndex("no")) : 0;
                    shopMask = cursor.getColumnIndex("shop_mask") != -1 ? cursor.getString(cursor.getColumnIndex("shop_mask")) : "";

                    LiveChannel channel = new LiveChannel();
                    channel.epgCode = alias;
                    // Column-to-field mapping as the code assigns it: vid to code, no to rank, key
                    // to url, area to groupName, area_show to logo, area_block to desc.
                    channel.code = tvgId;//id
                    channel.rank = no;//编号
                    channel.url = pin;
                    channel.type = "频道";
                    channel.description = "";

                    channel.selected = false;
                    channel.types = new ArrayList<>();
                    // a channel belongs to every category whose mask bit is set in its cid
                    for (LiveType category : categories) {
                        // cid is a bit mask. Example: cid 6 (binary 110) matches categories with
                        // typeId 2 and 4 but not 1. The typeId > 0 test keeps categories such as
                        // cid -1, whose bits are all set, from matching every channel.
                        if ((category.typeId > 0) && (category.typeId & cid) > 0) {
                            channel.types.add(category);
                        }
                    }
                    // A non-empty key also adds a synthetic category named by its first letter in
                    // upper case. Example: key "abc" adds "A". A null key is treated as empty.
                    if (!TextUtils.isEmpty(pin)) {
                        String initial = pin.substring(0, 1).toUpperCase();
                        LiveType category = new LiveType("频道", initial, initial);
                        channel.types.add(category);
                    }
                    channel.groupName = region;
                    channel.logo = region_show;
                    channel.desc = region_block;
                    channel.locked = false;
                    channel.name = name;
                    // url holds several sources joined by '#'. Example: "a#b" gives two entries. A
                    // null url throws here and ends the read early.
                    channel.urls = urls.split("#");
                    if (!TextUtils.isEmpty(hdUrls)) {
                        channel.aliases = hdUrls.split("#");
                    } else {
                        channel.aliases = null;
                    }
                    //时移
                    if (!TextUtils.isEmpty(block)) {
                        channel.replayUrls = block.split("#");
                    } else {
                        // Without replay_url, the ts_url list is reused for replay and may be
                        // null.
                        channel.replayUrls = channel.aliases;
                    }
                    channel.deviceShow = device_show;
                    channel.deviceBlock = device_block;
                    channel.codeShow = area_show;
                    channel.codeBlock = area_block;
                    channel.level = type;
                    channel.epgType = epgType;
                    channel.shopMask = shopMask;

                    // The preference is read once per row; when it is true, every channel is kept
                    // and no filter runs.
                    boolean res = PrefsHelper.getBoolean(context, "showHideChannel");
                    if (res) {
                        channelArrayList.add(channel);
                    } else {
                        // First stage of the filter chain: area and device show/block lists. The
                        // second stage is the code show/block lists.
                        res = AreaModelFilter.isAllowed(context, region_show, region_block, device_show, device_block);
                        if (res) {
                            res = AreaModelFilter.isChannelAllowed(context, area_show, area_block);
                            if (res && channel.urls != null) {
                                // code_area is a JSON object keyed by distribution channel. If there
                                // is no entry for this device's channel, the channel is shown. If
                                // there is an entry, its areaShow and areaBlock decide; "0" counts
                                // as empty. Invalid JSON drops the channel without setting
                                // hasHiddenChannels.
                                if (TextUtils.isEmpty(area) || "0".equals(area)) {
                                    channelArrayList.add(channel);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(area);
                                        JSONObject childJson = json.optJSONObject(AppUtils.getChannel(context));
                                        if (childJson == null) {
                                            channelArrayList.add(channel);
                                        } else {
                                            res = AreaModelFilter.isAllowed(context, childJson.optString("areaShow"), childJson.optString("areaBlock"), "", "");
                                            if (res) {
                                                channelArrayList.add(channel);
                                            } else {
                                                //地区频道隐藏
                                                hasHiddenChannels = true;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                // Reached when the code show/block check rejects the channel.
                                hasHiddenChannels = true;
                            }
                        } else {
                            //地区频道隐藏
                            hasHiddenChannels = true;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            // Throwable is caught, so even errors end the read quietly with whatever list exists
            // at that point.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long t2 = System.currentTimeMillis();
        // Prints the elapsed milliseconds for the whole read to standard output.
        System.out.println("getLocalChannels:" + (t2 - t1));
        return channelArrayList;
    }

    /**
     * Reads setting rows in sort-descending order and returns null if the handle is missing or the
     * query fails. Unlike channels and categories, there is no preference bypass, and rejected
     * rows do not touch hasHiddenChannels.
     */
    public synchronized ArrayList<SettingType> getSettings() {
        ArrayList<SettingType> settings = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from setting order by sort desc", null);
            int type;
            String name;
            String area;
            SettingType setting;
            String areaShow;
            String areaBlock;
            String deviceShow;
            String deviceBlock;
            String areaCodeShow;
            String areaCodeBlock;
            if (cursor != null) {
                settings = new ArrayList<>();
                while (cursor.moveToNext()) {
                    type = cursor.getInt(cursor.getColumnIndex("type"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    area = cursor.getColumnIndex("code_area") != -1 ? cursor.getString(cursor.getColumnIndex("code_area")) : null;
                    areaShow = cursor.getColumnIndex("area_show") != -1 ? cursor.getString(cursor.getColumnIndex("area_show")) : "";
                    areaBlock = cursor.getColumnIndex("area_block") != -1 ? cursor.getString(cursor.getColumnIndex("area_block")) : "";
                    deviceShow = cursor.getColumnIndex("device_show") != -1 ? cursor.getString(cursor.getColumnIndex("device_show")) : "";
                    deviceBlock = cursor.getColumnIndex("device_block") != -1 ? cursor.getString(cursor.getColumnIndex("device_block")) : "";
                    areaCodeShow = cursor.getColumnIndex("code_show") != -1 ? cursor.getString(cursor.getColumnIndex("code_show")) : "";
                    areaCodeBlock = cursor.getColumnIndex("code_block") != -1 ? cursor.getString(cursor.getColumnIndex("code_block")) : "";

                    // Type 2 gives DECODE, 3 gives SCALE and 4 gives SOURCE; 5 and every unknown
                    // type give ABOUT.
                    switch (type) {
                        case 2:
                            setting = SettingType.DECODE;
                            break;
                        case 3:
                            setting = SettingType.SCALE;
                            break;
                        case 4:
                            setting = SettingType.SOURCE;
                            break;
                        case 5:
                            setting = SettingType.ABOUT;
                            break;
                        default:
                            setting = SettingType.ABOUT;
                            break;
                    }
                    // The picked object comes from a static field of SettingType and is shared.
                    // Two rows of the same type add that same object twice, and both copies show
                    // the later row's name.
                    setting.title = name;
                    // Same show/block and code_area chain as channels: no code_area entry for this
                    // device's channel means the setting is kept.
                    boolean res = AreaModelFilter.isAllowed(context, areaShow, areaBlock, deviceShow, deviceBlock);
                    if (res) {
                        res = AreaModelFilter.isChannelAllowed(context, areaCodeShow, areaCodeBlock);
                        if (res) {
                            if (TextUtils.isEmpty(area) || "0".equals(area)) {
                                settings.add(setting);
                            } else {
                                try {
                                    JSONObject json = new JSONObject(area);
                                    JSONObject childJson = json.optJSONObject(AppUtils.getChannel(context));
                                    if (childJson == null) {
                                        settings.add(setting);
                                    } else {
                                        res = AreaModelFilter.isAllowed(context, childJson.optString("areaShow"), childJson.optString("areaBlock"), "", "");
                                        if (res) {
                                            settings.add(setting);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Invalid code_area JSON drops only this setting and continues
                                    // with the next row.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return settings;
    }

    /**
     * Returns null if the query fails. Rows with cid -1 and -2 are also stored in
     * LiveType.ALL_CHANNELS and LiveType.PROVINCE_CHANNELS. categoryIndexMap maps each row's name to
     * its mask, including rows the filters drop.
     */
    public synchronized ArrayList<LiveType> getCategories() {
        ArrayList<LiveType> categories = null;
        Cursor cursor = null;
        try {
            // Throws into the catch below when the handle is null, which leaves categories null.
            cursor = database.rawQuery("select * from category order by sort desc", null);
            if (cursor != null) {
                categories = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                    String cateName = cursor.getString(cursor.getColumnIndex("name"));
                    long cate_logo_stime = cursor.getColumnIndex("img_starttime") != -1 ? cursor.getInt(cursor.getColumnIndex("img_starttime")) : 0;
                    long cate_logo_etime = cursor.getColumnIndex("img_endtime") != -1 ? cursor.getInt(cursor.getColumnIndex("img_endtime")) : 0;
                    String cate_logo = cursor.getColumnIndex("img") != -1 ? cursor.getString(cursor.getColumnIndex("img")) : null;
                    String scrolls = cursor.getColumnIndex("sort") != -1 ? cursor.getString(cursor.getColumnIndex("sort")) : null;
                    // showName comes from the same name column as cateName, so the two are always
                    // equal.
                    String showName = cursor.getColumnIndex("name") != -1 ? cursor.getString(cursor.getColumnIndex("name")) : null;
                    String area = cursor.getColumnIndex("code_area") != -1 ? cursor.getString(cursor.getColumnIndex("code_area")) : null;
                    // The cid here becomes the typeId used in the bit-mask test in
                    // getLocalChannels.
                    LiveType category = new LiveType("频道", cid, cateName, showName);
                    if (cid == -1) {
                        LiveType.ALL_CHANNELS = category;
                    } else if (cid == -2) {
                        LiveType.PROVINCE_CHANNELS = category;
                    }
                    categoryIndexMap.put(cateName, category.typeId);

                    long cur_time = PlayerManager.getInstance().getCurrentTime() / 1000;
                    if (!TextUtils.isEmpty(cate_logo) && cur_time >= cate_logo_stime && cur_time < cate_logo_etime) {
                    }
                    ArrayList<String> strs = null;
                    if (!TextUtils.isEmpty(scrolls)) {
                        String scroolArr[] = scrolls.split(",");
                        if (scroolArr != null && scroolArr.length > 0) {
                            strs = new ArrayList<>();
                            for (int i = 0; i < scroolArr.length; i++) {
                                strs.add(scroolArr[i]);
                            }
                        }
                    }
                    String areaShow = cursor.getColumnIndex("area_show") != -1 ? cursor.getString(cursor.getColumnIndex("area_show")) : "";
                    String areaBlock = cursor.getColumnIndex("area_block") != -1 ? cursor.getString(cursor.getColumnIndex("area_block")) : "";
                    String deviceShow = cursor.getColumnIndex("device_show") != -1 ? cursor.getString(cursor.getColumnIndex("device_show")) : "";
                    String deviceBlock = cursor.getColumnIndex("device_block") != -1 ? cursor.getString(cursor.getColumnIndex("device_block")) : "";
                    String areaCodeShow = cursor.getColumnIndex("code_show") != -1 ? cursor.getString(cursor.getColumnIndex("code_show")) : "";
                    String areaCodeBlock = cursor.getColumnIndex("code_block") != -1 ? cursor.getString(cursor.getColumnIndex("code_block")) : "";
                    // When true, every category is kept and the filters below are skipped.
                    boolean res = PrefsHelper.getBoolean(context, "showHideChannel");
                    if (res) {
                        categories.add(category);
                    } else {
                        // Same chain as channels. Dropped categories still have their entry in
                        // categoryIndexMap, because the map is filled before filtering.
                        res = AreaModelFilter.isAllowed(context, areaShow, areaBlock, deviceShow, deviceBlock);
                        if (res) {
                            res = AreaModelFilter.isChannelAllowed(context, areaCodeShow, areaCodeBlock);
                            if (res) {
                                if (TextUtils.isEmpty(area) || "0".equals(area)) {
                                    categories.add(category);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(area);
                                        JSONObject childJson = json.optJSONObject(AppUtils.getChannel(context));
                                        if (childJson == null) {
                                            categories.add(category);
                                        } else {
                                            res = AreaModelFilter.isAllowed(context, childJson.optString("areaShow"), childJson.optString("areaBlock"), "", "");
                                            if (res) {
                                                categories.add(category);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                // The cid -1 row stays reachable through LiveType.ALL_CHANNELS but is removed from
                // the returned list.
                categories.remove(LiveType.ALL_CHANNELS);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * Deletes the main file, its backup and their sidecars before downloading. After this call,
     * initDb's backup fallback has no file to open unless the download succeeds.
     */
    private synchronized boolean downloadDb(String url) {
        deleteDbFiles();
        return HttpHelper.getInstance().download(url, new File(getDefaultDbPath(context)));
    }

    /**
     * Nothing is deleted unless list.db itself exists, so a lone list_bk.db survives this call.
     */
    private void deleteDbFiles() {
        File dbFile = new File(getDefaultDbPath(context));
        if (dbFile.exists()) {
            File dbDir = dbFile.getParentFile();
            if (dbDir.exists()) {
                for (File file : dbDir.listFiles()) {
                    // Prefix matching removes list.db, list_bk.db and any -journal style sidecars
                    // together.
                    if (file.getName().startsWith("list.db") || file.getName().startsWith("list_bk.db")) {
                        file.delete();
                    }
                }
            }
            // Final delete of the main file; it was usually removed by the loop above already.
            dbFile.delete();
        }
    }

    /**
     * 判断 某张表中是否存在指定列
     *
     * @return true 存在； false不存在
     */
    public static boolean hasColumn(SQLiteDatabase database, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns column names without reading any rows. The table name is
            // concatenated into the SQL, so callers must pass a fixed name.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            // A missing table or a null database ends up here, and the method reports false.
            Logger.e(TAG, "not exist..." + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after a failed query.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return result;
    }
}
