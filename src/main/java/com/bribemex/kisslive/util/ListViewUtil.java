package com.bribemex.kisslive.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll helpers for chat lists.
 */
public class ListViewUtil {

    public static void scrollToBottom(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(count - 1);
        }
    }

    /** True when the list cannot scroll further down (also for an empty or short list). */
    public static boolean isScrollBottom(RecyclerView recyclerView) {
        return recyclerView == null || !recyclerView.canScrollVertically(1);
    }
}
