/*
 * RecyclerView cell base that keeps the adapter it was built with, so the cell can ask that
 * adapter to redraw every row, one row, or its own row by cell position.
 */
package cn.dranovel.other.views;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

// 自定义 RecyclerView 的 cell 父类
public abstract class BaseRecyclerViewCell<CellDataModel, Adapter extends RecyclerView.Adapter> extends BaseControl<CellDataModel>{

    private final Adapter adapter;

    public BaseRecyclerViewCell(Context context, Adapter adapter) {
        super(context);

        this.adapter = adapter;
    }

    protected final void notifyDataSetChanged() {
        if (adapter == null) {return;}
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void notifyItemChanged(int pos) {
        if (adapter == null) {return;}
        // Out-of-range positions are dropped, so a cell whose position is -1 or past the item
        // count requests nothing; any exception from the adapter is printed and swallowed.
        if (pos < 0 || pos >= adapter.getItemCount()) {return;}
        try {
            adapter.notifyItemChanged(pos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void notifySelfItemChanged() {
        // Uses the value set through setCellPosition, so that value must be the adapter position
        // of this row.
        notifyItemChanged(getCellPosition());
    }

    protected Adapter getAdapter() {
        return adapter;
    }
}
