/*
 * Holds a gift list response: gift categories, a nobility banner, preset send quantities and an
 * insert time. Each property is private with a plain getter and setter, and a list that is never
 * set stays null. parse() reorders this object in place. It first orders the categories by
 * sortNum, then orders each category's gifts by giftSortNum. Each step replaces the stored list
 * with a new sorted list, and parse returns this so calls can be chained.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.GiftInfoEntity;
import com.bribemex.kisslive.util.CollectionUtil;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RespGiftList {

    /**
     * Gift categories, in server order until parse() replaces them with a sorted list.
     */
    @Nullable
    private List<GiftListEntity> giftList;
    private long insertTime;
    @Nullable
    private BannerEntity nobility;
    /**
     * Preset send quantities, each a RoomAmountEntity name and number.
     */
    @Nullable
    private List<RoomAmountEntity> sendGiftNumberConfig;

    /**
     * One gift category with a name, an id, normal and selected images, its gifts, and sortNum as
     * the key for ordering categories.
     */
    public static final class GiftListEntity {

        @Nullable
        private List<? extends GiftInfoEntity> giftInfo;
        @Nullable
        private String typeImage;
        @Nullable
        private String typeName;
        @Nullable
        private String typeId;
        @Nullable
        private String typeImageSelected;
        private int sortNum;

        @Nullable
        public final List<GiftInfoEntity> getGiftInfo() {
            // Unchecked cast that widens the wildcard list to List<GiftInfoEntity>; the same list
            // object is returned, not a copy.
            return (List<GiftInfoEntity>) this.giftInfo;
        }

        public final int getSortNum() {
            return this.sortNum;
        }

        @Nullable
        public final String getTypeId() {
            return this.typeId;
        }

        @Nullable
        public final String getTypeImage() {
            return this.typeImage;
        }

        @Nullable
        public final String getTypeImageSelected() {
            return this.typeImageSelected;
        }

        @Nullable
        public final String getTypeName() {
            return this.typeName;
        }

        public final void setGiftInfo(@Nullable List<? extends GiftInfoEntity> list) {
            this.giftInfo = list;
        }

        public final void setSortNum(int sortNum) {
            this.sortNum = sortNum;
        }

        public final void setTypeId(@Nullable String typeId) {
            this.typeId = typeId;
        }

        public final void setTypeImage(@Nullable String typeImage) {
            this.typeImage = typeImage;
        }

        public final void setTypeImageSelected(@Nullable String typeImageSelected) {
            this.typeImageSelected = typeImageSelected;
        }

        public final void setTypeName(@Nullable String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * Serializable named count, one entry in sendGiftNumberConfig.
     */
    public static final class RoomAmountEntity implements Serializable {

        @Nullable
        private String name;
        private int number;

        @Nullable
        public final String getName() {
            return this.name;
        }

        public final int getNumber() {
            return this.number;
        }

        public final void setName(@Nullable String name) {
            this.name = name;
        }

        public final void setNumber(int number) {
            this.number = number;
        }
    }

    @Nullable
    public final List<RespGiftList.GiftListEntity> getGiftList() {
        return this.giftList;
    }

    public final long getInsertTime() {
        return this.insertTime;
    }

    @Nullable
    public final BannerEntity getNobility() {
        return this.nobility;
    }

    @Nullable
    public final List<RespGiftList.RoomAmountEntity> getSendGiftNumberConfig() {
        return this.sendGiftNumberConfig;
    }

    @NotNull
    public final RespGiftList parse() {
        // The field is read once, so the null check and the sort use the same reference.
        List<GiftListEntity> list = this.giftList;
        // A null giftList stays null, because sortedGiftList keeps this default.
        List sortedGiftList = null;
        if (list != null) {
            // sortedWith builds a new list and leaves the list passed to setGiftList unchanged.
            // The sort is stable, so categories with sortNum 3, 1, 1 in that order come out as the
            // two 1s in their original order, then the 3.
            sortedGiftList = CollectionsKt.sortedWith(list, new GiftCategorySortNumComparator<>());
        }
        this.giftList = sortedGiftList;
        // The per-category pass runs only when the sorted category list is reported non-empty.
        if (!CollectionUtil.isEmpty(sortedGiftList)) {
            List<GiftListEntity> categories = this.giftList;
            // Kotlin assertion that throws NullPointerException if the list is null.
            Intrinsics.checkNotNull(categories);
            for (GiftListEntity entity : categories) {
                // Categories whose gift list is reported empty keep that list unchanged.
                if (!CollectionUtil.isEmpty(entity.getGiftInfo())) {
                    List<GiftInfoEntity> giftInfo = entity.getGiftInfo();
                    Intrinsics.checkNotNull(giftInfo);
                    // Swaps in a new list ordered by giftSortNum. For example, gifts with
                    // giftSortNum 5, 2, 9 become 2, 5, 9. Running parse again gives the same
                    // order.
                    entity.setGiftInfo(CollectionsKt.sortedWith(giftInfo, new GiftSortNumComparator<>()));
                }
            }
        }
        // Returns the same instance, so a caller can chain parse().getGiftList().
        return this;
    }

    /**
     * Stores the list as given without sorting; call parse() to reorder it.
     */
    public final void setGiftList(@Nullable List<GiftListEntity> list) {
        this.giftList = list;
    }

    public final void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public final void setNobility(@Nullable BannerEntity bannerEntity) {
        this.nobility = bannerEntity;
    }

    public final void setSendGiftNumberConfig(@Nullable List<RoomAmountEntity> list) {
        this.sendGiftNumberConfig = list;
    }
}
