/*
 * RecyclerView adapter base that lays out adapter positions as an optional header, the item list
 * and an optional footer, or as a single empty-view row. The header and footer count only while
 * their views are VISIBLE. The single-item and range mutators shift list indexes by one when the
 * header counts, then send a targeted notification. Items live in an internal list seeded with a
 * copy of the constructor's entries. Subclasses supply view holders and view types and must avoid
 * the three reserved types.
 */
package cn.dranovel.other.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.dranovel.simple_network_engine.core.domain.model.ListRequestTypeEnum;

import java.util.ArrayList;
import java.util.List;

// 模板 RecyclerView 的 adapter
public abstract class SimpleBaseRecyclerViewAdapter<Model, ViewHolder extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<ViewHolder> {
    // ========================================================================================================================================
    private final List<Model> items = new ArrayList<>();

    /**
     * 此父类中被使用到的 ViewType 需要预留出来
     */
    protected static final int ITEM_VIEW_TYPE_FOR_HEADER_VIEW = 10000;
    protected static final int ITEM_VIEW_TYPE_FOR_FOOT_VIEW   = 10001;
    protected static final int ITEM_VIEW_TYPE_FOR_EMPTY_VIEW  = 10002;
    //-----------------------------------------------------------------------------------------
    // 空视图
    private boolean isShowEmptyViewIgnoreHeaderView = false;
    /**
     * Holds the empty view as its only child; it is created by the first setEmptyView and dropped
     * by clearHeaderFootEmptyViews.
     */
    protected BaseControl emptyViewContainer;
    /**
     * 是否忽略头视图, 仍然显示空视图
     */
    public void setShowEmptyViewIgnoreHeaderView(boolean showEmptyViewIgnoreHeaderView) {isShowEmptyViewIgnoreHeaderView = showEmptyViewIgnoreHeaderView;}
    public View getEmptyView() {
        if(emptyViewContainer != null && emptyViewContainer.getChildCount() > 0){
            return emptyViewContainer.getChildAt(0);
        }
        return null;
    }
    protected boolean isShowEmptyView() {
        // Example: an empty view is set, there are no items and no visible footer, so it shows; a
        // visible header hides it unless the ignore flag is on.
        return getEmptyView() != null && (isShowEmptyViewIgnoreHeaderView || !hasHeaderView()) && !hasFootView() && items.isEmpty();}
    //-----------------------------------------------------------------------------------------
    // 头视图
    private IDataBind headerView;
    public void setHeaderView(IDataBind view) {
        if (view != null) {
            // The header must be a View; it is detached from any current parent, because a view
            // that still has a parent cannot be added to a RecyclerView row.
            View vv = (View) view;
            if (vv.getParent() instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) vv.getParent();
                vg.removeView(vv);
            }
        }
        headerView = view;
        notifyDataSetChanged();
    }
    public IDataBind getHeaderView() {return headerView;}
    /**
     * Visibility is read on every call, so switching the header to GONE removes it from the counts
     * and offsets; the adapter then needs a data-set notification.
     */
    protected boolean hasHeaderView() {return headerView != null && ((View) headerView).getVisibility() == View.VISIBLE;}
    protected boolean isHeaderViewType(final int viewType) {
        if (!hasHeaderView()) {return false;}
        return viewType == ITEM_VIEW_TYPE_FOR_HEADER_VIEW;
    }
    protected boolean isHeaderPosition(int position) {return hasHeaderView() && position == 0;}
    /**
     * With a visible header, row 0 is the header and the first item sits at position 1.
     */
    protected boolean isFirstCell(int cellPosition) {return hasHeaderView() ? cellPosition == 1 : cellPosition == 0;}
    //-----------------------------------------------------------------------------------------
    // 底视图
    private IDataBind footView;
    public void setFootView(IDataBind view) {
        if (view != null) {
            View vv = (View) view;
            if (vv.getParent() instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) vv.getParent();
                vg.removeView(vv);
            }
        }
        footView = view;
        notifyDataSetChanged();
    }
    public IDataBind getFootView() {
        return footView;
    }
    protected boolean hasFootView() {
        return footView != null && ((View) footView).getVisibility() == View.VISIBLE;
    }
    protected boolean isFootViewType(final int viewType) {
        if (!hasFootView()) {return false;}
        return viewType == ITEM_VIEW_TYPE_FOR_FOOT_VIEW;
    }
    protected boolean isFootPosition(int position) {
        if (hasFootView()) {
            int totalCount = getItemCount();
            // The footer is always the last adapter position, for example row 4 when a header, 3
            // items and a footer make 5 rows.
            if (position == totalCount - 1) {
                return true;
            }
        }
        return false;
    }
    protected boolean isLastCell(int cellPosition) {
        // The footer takes the last slot, so with 5 rows the last item is at row 3 because 3 + 2
        // == 5; without a footer the last item is at count - 1.
        return hasFootView() ? cellPosition + 2 == getItemCount() : cellPosition + 1 == getItemCount();
    }
    //-----------------------------------------------------------------------------------------
    // 构造函数
    public SimpleBaseRecyclerViewAdapter() {this(new ArrayList<Model>());}
    public SimpleBaseRecyclerViewAdapter(final List<Model> it) {
        // Entries are copied into the internal list, so later changes to the passed list are not
        // seen.
        if (it != null && !it.isEmpty()) {
            items.addAll(it);
        }
    }

    //-----------------------------------------------------------------------------------------
    // items
    public List<Model> getItems() {
        // Returns the internal list itself; changing it directly sends no notification.
        return items;
    }

    public void addItem(int pos, Model item) {
        if (pos < 0 || pos > items.size()) {return;}
        if (item == null) {return;}
        items.add(pos, item);
        // Converts the list index to an adapter position, so index 0 becomes row 1 under a visible
        // header.
        notifyItemInserted(hasHeaderView() ? pos+1 : pos);
    }

    public void addItems(List<Model> addItems) {
        if (addItems == null || addItems.isEmpty()) { return; }
        if (addItems != items) {
            items.addAll(items.size(), addItems);
            // The start row is the header offset plus the old size: with a header and 3 items,
            // adding 2 gives 1 + 5 - 2 = 4, so rows 4 and 5 are inserted.
            notifyItemRangeInserted((hasHeaderView() ? 1 : 0) + items.size() - addItems.size(), addItems.size());
        }
    }

    public void addItems(int pos, List<Model> addItems) {
        if (addItems == null || addItems.isEmpty()) { return; }
        if (addItems == items) {return;}
        if (pos < 0 || pos > items.size()) {return;}
        this.items.addAll(pos, addItems);
        notifyItemRangeInserted(hasHeaderView() ? pos + 1 : pos, addItems.size());
    }

    public void replaceItem(final int pos, final Model item) {
        if (pos < 0 || pos >= items.size()) {return;}
        if (item == null) {return;}
        items.set(pos, item);
        notifyItemChanged(hasHeaderView() ? pos + 1 : pos);
    }

    public void replaceItem(final Model item) {
        if (item == null) {return;}
        // Finds the first equal element; an item that is not present gives -1, which the range
        // check then ignores.
        final int pos = items.indexOf(item);
        replaceItem(pos, item);
    }

    public void removeItem(final int pos) {
        if (pos < 0 || pos >= items.size()) {return;}
        items.remove(pos);
        notifyItemRemoved(hasHeaderView() ? pos + 1 : pos);
    }

    public void removeItem(final Model item) {
        if (item == null) {return;}
        // As in replaceItem, an item that is not in the list yields -1 and nothing is removed.
        final int pos = items.indexOf(item);
        removeItem(pos);
    }

    public Model getItem(final int pos) {
        if (pos < 0 || pos >= items.size()) {return null;}
        return items.get(pos);
    }

    public Model getFirstItem() {
        return items.size() > 0 ? items.get(0) : null;
    }

    public Model getLastItem() {
        return items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    public int getCellCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The empty state replaces every other row, so the count is exactly 1.
        if (isShowEmptyView()) {
            return 1;
        }
        int size = items.size();
        if (hasHeaderView()) {
            size++;
        }
        // Example: a visible header, 3 items and a visible footer give 3 + 1 + 1 = 5 rows.
        return hasFootView() ? size + 1 : size;
    }

    //-----------------------------------------------------------------------------------------
    public void onlyReplaceItems(List<Model> items) {
        // Replaces the contents without any notification; the caller must notify afterwards.
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    public void refreshItems(List<Model> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void loadMoreItems(List<Model> items) {
        addItems(items);
    }

    public void updateList(final ListRequestTypeEnum type, final List<Model> items) {
        // Refresh replaces the list and LoadMore appends it with a range insert. Any other value
        // leaves the list unchanged, and a null type throws.
        switch (type) {
            case Refresh:
                refreshItems(items);
                break;
            case LoadMore:
                loadMoreItems(items);
                break;
        }
    }

    //-----------------------------------------------------------------------------------------
    public void clearHeaderFootEmptyViews() {
        // Drops the references without notifying, so the adapter must be refreshed before those
        // rows go away.
        headerView = null;
        footView = null;
        if (emptyViewContainer != null) {
            emptyViewContainer.removeAllViews();
            emptyViewContainer = null;
        }
    }

    //-----------------------------------------------------------------------------------------
    public void setEmptyView(View view){
        setEmptyView(view, null);
    }

    public void setEmptyView(View view, RelativeLayout.LayoutParams layoutLparams){
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view.getParent();
            vg.removeView(view);
        }
        if(emptyViewContainer == null){
            // The container is built from the view's context, so the first call needs a non-null
            // view.
            emptyViewContainer = new EmptyViewContainer(view.getContext());//居中内容
            RecyclerView.LayoutParams lparams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            emptyViewContainer.setLayoutParams(lparams);
        }
        // A null view leaves the container empty, which turns the empty state off because
        // getEmptyView then returns null.
        emptyViewContainer.removeAllViews();
        if(view != null){
            if(layoutLparams == null){
                layoutLparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutLparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            emptyViewContainer.addView(view, layoutLparams);
        }
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------------------------------
    // 判断是否为子类自定义的 ViewType
    protected boolean isUserItemViewTypeValid(int itemViewType) {
        // Subclass view types must pass this check; 10000 to 10002 are kept for the header, footer
        // and empty rows.
        return itemViewType != ITEM_VIEW_TYPE_FOR_HEADER_VIEW
                && itemViewType != ITEM_VIEW_TYPE_FOR_FOOT_VIEW
                && itemViewType != ITEM_VIEW_TYPE_FOR_EMPTY_VIEW;
    }
}
