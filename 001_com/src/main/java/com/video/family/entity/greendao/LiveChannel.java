/*
 * Holds one live channel. Getters and setters cover the stored fields, and further public fields
 * carry data used only at runtime, such as type tags, parent and child playback links, sources and
 * the guide code. Four shared static instances stand for built-in favorites and add-channel
 * entries. Share-code and self-built channels compare equal by name alone; others need code and
 * name to match. hashCode hashes only the name, which keeps it consistent with both cases of
 * equals.
 */
package com.video.family.entity.greendao;

import android.text.TextUtils;

import com.callevik.util.CollectionUtils;
import com.video.family.entity.LiveType;

import java.util.ArrayList;
import java.util.List;

public class LiveChannel {

    public Long id;
    public String code;
    public String groupName;
    public String logo = null;
    public String desc = null;
    /**
     * The default type sends equals down the code-and-name branch.
     */
    public String type = "频道";
    public String name;
    public boolean hidden = false;
    public boolean locked = false;
    public int sort = 0;
    public int position = 0;
    public String url;
    public boolean pinned = false;
    public boolean playable = false;
    public boolean enabled = false;
    public String extra;
    public String tag = null;
    public String source;
    public boolean recommended = false;
    public boolean fixed = false;
    public long timestamp;

    /**
     * Shared static instances; a setter call on one changes it for every caller.
     */
    public final static LiveChannel favoriteEdit = new LiveChannel();
    public final static LiveChannel favorited = new LiveChannel();
    public final static LiveChannel addShare = new LiveChannel();
    public final static LiveChannel addCustom = new LiveChannel();

    // Built-in entries for the favorites and add-channel items
    static {
        // These entries have negative codes and timestamps. addShare and addCustom share code
        // "-113" but keep the default type, so equals also compares their differing names and
        // keeps them apart.
        favoriteEdit.setName("编辑收藏");
        favoriteEdit.setCode("-111");
        favoriteEdit.types = new ArrayList<LiveType>();
        favoriteEdit.types.add(LiveType.FAVORITES);
        favoriteEdit.setTimestamp(-2);

        favorited.setName("已收藏0个");
        favorited.setCode("-112");
        favorited.types = new ArrayList<LiveType>();
        favorited.types.add(LiveType.FAVORITES);
        favorited.setTimestamp(-1);

        addShare.setName("添加分享频道");
        addShare.setCode("-113");
        addShare.types = new ArrayList<LiveType>();
        addShare.types.add(LiveType.ALL_SHARE_CODES);
        addShare.setTimestamp(-1);

        addCustom.setName("添加自建频道");
        addCustom.setCode("-113");
        addCustom.types = new ArrayList<LiveType>();
        addCustom.types.add(LiveType.ALL_SELF_BUILT);
        addCustom.setTimestamp(-1);
    }

    /**
     * Leaves every field at its declared default.
     */
    public LiveChannel() {
    }

    /**
     * The parameters list source before tag, but each is assigned by name, so the order only
     * matters to callers.
     */
    public LiveChannel(Long id, String code, String groupName, String logo, String desc, String type, String name, boolean hidden, boolean locked, int sort, int position, String url, boolean pinned, boolean playable, boolean enabled, String extra, String source, String tag, boolean recommended, boolean fixed, long timestamp) {
        this.id = id;
        this.code = code;
        this.groupName = groupName;
        this.logo = logo;
        this.desc = desc;
        this.type = type;
        this.name = name;
        this.hidden = hidden;
        this.locked = locked;
        this.sort = sort;
        this.position = position;
        this.url = url;
        this.pinned = pinned;
        this.playable = playable;
        this.enabled = enabled;
        this.extra = extra;
        this.tag = tag;
        this.source = source;
        this.recommended = recommended;
        this.fixed = fixed;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * This field and those below are not set by the full constructor and start at null, false or
     * 0.
     */
    public int level;

    /**
     * toString reports only the first element.
     */
    public List<LiveType> types = null;
    public List<PlaybackEntity> children = null;
    public PlaybackEntity parent = null;
    public PlaybackEntity fallback = null;

    public String remark = null;
    public String subtitle = null;
    public String note = null;
    public String caption = null;
    public boolean selected = false;
    public String title = null;
    public String kind;
    public String hint;
    public String[] keywords;
    public String[] categories;
    public String[] aliases;
    public int rank;
    public int count;

    /** Guide code, "<source>-<id>" as EpgProvider reads it. */
    public String epgCode;
    public String description;
    /** Sources, each "url" or "url$label". */
    public String[] urls;
    public String[] replayUrls;
    public String deviceShow;
    public String deviceBlock;
    public String codeShow;
    public String codeBlock;
    public int epgType;
    /** Image shown over a shop channel (level 3). */
    public String shopMask;

    @Override
    public String toString() {
        // A channel named News with code 5 prints "LiveChannel[News,5]频道" when types is null or
        // empty, and "LiveChannel[News,5],FAVORITES" when types starts with FAVORITES.
        return CollectionUtils.isEmpty(types) ? "LiveChannel[" + name + "," + code + "]" + type : "LiveChannel[" + name + "," + code + "]," + types.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof LiveChannel) {
            // Two "分享码" channels both named A, with codes 1 and 2, are equal; with type "频道" the
            // same pair is not.
            LiveChannel lc = (LiveChannel) o;
            // && binds tighter than ||, which binds tighter than ?:. If both have type "分享码", or
            // both have "自建频道", only the names are compared. Otherwise both code and name must
            // match; unset ones match only unset ones.
            return TextUtils.equals("分享码", lc.type) && TextUtils.equals("分享码", type) ||
                    TextUtils.equals("自建频道", lc.type) && TextUtils.equals("自建频道", type) ? TextUtils.equals(lc.name, name) : TextUtils.equals(lc.code, code) && TextUtils.equals(lc.name, name);
        }
        // Reached for null or a non-LiveChannel, where Object's identity check gives false.
        return super.equals(o);
    }

    /** Equal channels always have equal names. */
    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    /**
     * The built-in entries use -1 or -2 here.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
