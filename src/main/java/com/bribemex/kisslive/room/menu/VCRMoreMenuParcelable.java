/*
 * Holds the raw menu ID lists for three roles and builds, for each role, a per-category map and a
 * flat list of every ID. updateData stores the raw lists, then formatMenus rebuilds the derived
 * collections: the first group goes under ATMOSPHERE, the second under MANAGE, and every group is
 * appended to the flat list. Only the three raw lists are parcelled. After the Parcel constructor
 * runs, the derived maps and lists stay empty until updateData is called again.
 */
package com.bribemex.kisslive.room.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间更多菜单的已解析的数据封装
 */
class VCRMoreMenuParcelable implements Parcelable {

    List<List<Integer>> creatorMenus;
    List<List<Integer>> adminMenus;
    List<Integer> userMenus;

    /**
     * K:所有类别的菜单
     * V：所有的菜单ID组合
     */
    final Map<VCRMoreMenuCategory, List<Integer>> creatorCategoryMenus = new HashMap<>(2);
    final Map<VCRMoreMenuCategory, List<Integer>> adminCategoryMenus = new HashMap<>(2);
    final Map<VCRMoreMenuCategory, List<Integer>> userCategoryMenus = new HashMap<>(2);

    /**
     * 房主所有的菜单ID
     */
    final List<Integer> creatorAllMenus = new ArrayList<>();
    /**
     * 管理员所有的菜单ID
     */
    final List<Integer> adminAllMenus = new ArrayList<>();
    /**
     * 普通用户所有的菜单ID
     */
    final List<Integer> userAllMenus = new ArrayList<>();

    public static final Creator<VCRMoreMenuParcelable> CREATOR = new
            Creator<VCRMoreMenuParcelable>() {
                @Override
                public VCRMoreMenuParcelable createFromParcel(Parcel in) {
                    return new VCRMoreMenuParcelable(in);
                }

                @Override
                public VCRMoreMenuParcelable[] newArray(int size) {
                    return new VCRMoreMenuParcelable[size];
                }
            };

    public VCRMoreMenuParcelable() {
    }

    /**
     * The target map and list are cleared first, so each call replaces earlier results instead of
     * merging with them. Example: origin [[1,2],[3],[4]] gives ATMOSPHERE=[1,2], MANAGE=[3] and
     * all=[1,2,3,4]; a third or later group only reaches the flat list. A null origin leaves both
     * targets empty.
     */
    private void formatMenus(List<List<Integer>> origin,
                             Map<VCRMoreMenuCategory, List<Integer>> category,
                             List<Integer> all
    ) {
        category.clear();
        all.clear();

        if (origin != null) {
            for (int i = 0; i < origin.size(); i++) {
                all.addAll(origin.get(i));
                if (i == 0) {
                    // The map holds the group list itself, so later edits to that inner list also
                    // change this entry.
                    category.put(VCRMoreMenuCategory.ATMOSPHERE, origin.get(i));
                } else if (i == 1) {
                    category.put(VCRMoreMenuCategory.MANAGE, origin.get(i));
                }
            }
        }
    }

    /**
     * 更新数据
     */
    void updateData(List<List<Integer>> creator, List<List<Integer>> admin, List<Integer> user) {
        this.creatorMenus = creator;
        this.adminMenus = admin;
        this.userMenus = user;

        formatMenus(creatorMenus, creatorCategoryMenus, creatorAllMenus);
        formatMenus(adminMenus, adminCategoryMenus, adminAllMenus);
        List<List<Integer>> _userMenus = new ArrayList<>(2);
        // The user list is one flat group, so it is wrapped as a single group and gets only an
        // ATMOSPHERE entry. A null user list leaves the wrapper empty, which clears
        // userCategoryMenus and userAllMenus.
        if (user != null) {
            _userMenus.add(user);
        }
        formatMenus(_userMenus, userCategoryMenus, userAllMenus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in creator, admin, user order, and the Parcel constructor must read them in that
        // same order.
        dest.writeList(creatorMenus);
        dest.writeList(adminMenus);
        dest.writeList(userMenus);
    }

    protected VCRMoreMenuParcelable(Parcel in) {
        // Each list is created before readList because readList fills an existing list rather than
        // returning a new one.
        creatorMenus = new ArrayList<>();
        in.readList(creatorMenus, ArrayList.class.getClassLoader());

        adminMenus = new ArrayList<>();
        in.readList(adminMenus, ArrayList.class.getClassLoader());

        userMenus = new ArrayList<>();
        in.readList(userMenus, Integer.class.getClassLoader());
    }
}
