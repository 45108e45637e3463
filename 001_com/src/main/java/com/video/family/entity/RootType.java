package com.video.family.entity;

/**
 * Top-level category. MAIN_LIST uses -1, the same value as the rootId default.
 */
public class RootType {
    public static final RootType PROVINCE = new RootType(1003, "省份频道");
    public static final RootType MAIN_LIST = new RootType(-1, "主列表");
    public static final RootType SHARE_CODE = new RootType(1001, "分享码");
    public static final RootType SELF_BUILT = new RootType(1002, "自建频道");

    public int rootId = -1;
    public String rootName = null;
    public boolean isSelected;

    public RootType(int id, String name){
        rootId = id;
        rootName = name;
    }

    @Override
    public String toString() {
        return "RootType [" + "id=" + rootId + ",name=" + rootName + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RootType) {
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
