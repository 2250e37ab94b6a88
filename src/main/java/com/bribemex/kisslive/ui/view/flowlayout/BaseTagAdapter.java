/*
 * Keeps one list of tags behind every read and write. Each mutator edits that list and then calls
 * notifyDataSetChanged so the flow layout redraws. getView inflates the subclass layout once per
 * row view and keeps the holder in the view's tag, so a recycled view is only bound again through
 * convert.
 */
package com.bribemex.kisslive.ui.view.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a FlowTagLayout: each tag is inflated from the subclass's layout, its holder found
 * with newViewHolder and bound with convert.
 *
 * @param <T>  the tag item
 * @param <VH> the view that convert binds the item to
 */
public abstract class BaseTagAdapter<T, VH> extends BaseAdapter {

    protected final Context mContext;
    private final List<T> items = new ArrayList<>();

    public BaseTagAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract VH newViewHolder(View convertView);

    protected abstract void convert(VH holder, T item, int position);

    /**
     * Returns the live list, not a copy, so changes made through it show only after the next
     * notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Same list as getItems.
     */
    public List<T> getData() {
        return items;
    }

    /** Replaces the tags and shows them. */
    public void setData(List<T> data) {
        items.clear();
        // A null list leaves the adapter empty and still redraws.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addTag(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeElement(T item) {
        // Removes only the first equal tag; when nothing matches, the layout is not redrawn.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void removeElement(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException before any redraw.
        items.remove(index);
        notifyDataSetChanged();
    }

    public void updateElement(T item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when an earlier tag is removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH holder;
        if (view == null) {
            // Not attached here, because the adapter's caller adds the returned view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = newViewHolder(view);
            view.setTag(holder);
        } else {
            // Only holds for a convertView that came from this adapter's own inflate, since only
            // that one carries the holder.
            holder = (VH) view.getTag();
        }
        convert(holder, items.get(position), position);
        return view;
    }
}
