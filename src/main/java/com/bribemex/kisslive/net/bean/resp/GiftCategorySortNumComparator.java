/*
 * Orders RespGiftList.GiftListEntity categories by ascending sortNum. T is cast inside compare, so
 * any other element type throws ClassCastException. RespGiftList.parse sorts categories with it.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class GiftCategorySortNumComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        return ComparisonsKt.compareValues(Integer.valueOf(((RespGiftList.GiftListEntity) left).getSortNum()),
                Integer.valueOf(((RespGiftList.GiftListEntity) right).getSortNum()));
    }
}
