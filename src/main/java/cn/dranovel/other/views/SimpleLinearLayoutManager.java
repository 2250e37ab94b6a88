/*
 * A LinearLayoutManager that keeps the three standard constructors and wraps each child layout
 * pass so that an IndexOutOfBoundsException thrown inside it does not propagate.
 */
package cn.dranovel.other.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleLinearLayoutManager extends LinearLayoutManager {
    /**
     * 忽略布局时抛出的 IndexOutOfBoundsException.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
        // When the exception is caught, the rest of that layout pass is skipped, with no log and
        // no retry.
        try{
            super.onLayoutChildren(recycler, state);
        }catch(IndexOutOfBoundsException ex){
        }
    }

    public SimpleLinearLayoutManager(Context context){
        super(context);
    }

    public SimpleLinearLayoutManager(Context context, int orientation, boolean reverseLayout){
        super(context, orientation, reverseLayout);
    }

    public SimpleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
