package com.video.family.entity;

/**
 * A channel category. The equality below depends only on source, typeId and name.
 */
public class LiveType {
    public static final LiveType FAVORITES = new LiveType("频道", -101, "我的收藏", "我的收藏");
    /**
     * These constants are not final and can be reassigned at runtime, unlike FAVORITES.
     */
    public static LiveType ALL_CHANNELS = new LiveType("频道", -1, "全部频道", "全部频道");
    public static LiveType PROVINCE_CHANNELS = new LiveType("频道", -2, "省内频道", "省内频道");

    /**
     * PROVINCE_CHANNELS, ALL_SHARE_CODES and ALL_SELF_BUILT all use typeId -2. Only source and
     * name tell them apart.
     */
    public static LiveType ALL_SHARE_CODES = new LiveType("分享码", -2, "全部分享", "全部分享");
    public static LiveType ALL_SELF_BUILT = new LiveType("自建频道", -2, "全部自建", "全部自建");

    public String source = null;
    public int typeId = -1;
    public String name = null;
    public String displayName = null;
    public boolean isSelected;

    public LiveType(String from, int id, String rawName, String shortName){
        source = from;
        typeId = id;
        name = rawName;
        displayName = shortName;
    }
    /**
     * typeId keeps its default of -1.
     */
    public LiveType(String from, String rawName, String shortName){
        source = from;
        name = rawName;
        displayName = shortName;
    }

    @Override
    public String toString() {
        // equals compares this string, so displayName and isSelected never affect equality.
        return "LiveType [" + "from=" + source + ",id=" + typeId + ",name=" + name + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LiveType) {
            if (obj.toString().equals(this.toString()))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
