/*
 * ListView adapter base that holds a caller-supplied List by reference; subclasses supply only
 * getView. Counts and lookups treat a null list as empty. The mutators write into that same list
 * and call notifyDataSetChanged, and they do nothing while the list is null.
 */
package cn.dranovel.other.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

//模板Adapter
public abstract class SimpleBaseAdapter<Model> extends BaseAdapter {
	private final Context context;
	public SimpleBaseAdapter(final Context mContext) {
		// Rejects a null context at construction.
		if (mContext == null) {
			throw new RuntimeException("入参 context 为空.");
		}
		context = mContext;
	}
	public SimpleBaseAdapter(final Context mContext, List<Model> dataSource) {
		if (mContext == null) {
			throw new RuntimeException("入参 context 为空.");
		}
		context = mContext;
		this.dataSource = dataSource;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id does not stay with an item across inserts or removals.
		return position;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Model getItem(int position) {
		if (dataSource != null && position >= 0 && position < dataSource.size()) {
			return dataSource.get(position);
		}
		return null;
	}

	protected boolean isFirstCell(int cellPosition) {
		return cellPosition == 0;
	}

	protected boolean isLastCell(int cellPosition) {
		// With 3 items, position 2 gives 2 + 1 == 3 and is the last cell.
		return cellPosition + 1 == getCount();
	}

	// -----------------------------------------------------------------------------------------------
	// NOTE: dataSource
	private List<Model> dataSource;
	
	public List<Model> getDataSource() {
		return dataSource;
	}
	
	public Model getFirstItem() {
		if (dataSource == null || dataSource.size() <= 0) {
			return null;
		}
		else {
			return dataSource.get(0);
		}
	}
	
	public Model getLastItem() {
		if (dataSource == null || dataSource.size() <= 0) {
			return null;
		}
		else {
			return dataSource.get(dataSource.size() - 1);
		}
	}

	public void changeDataSource(List<Model> dataSource) {
		// The list is stored, not copied, and may be null, which leaves the adapter empty.
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	public void appendDataSourceAtEnd(List<Model> appendList) {
		if (appendList == null) {return;}
		if (dataSource == null) {return;}
		// Appending the list to itself is skipped and sends no notification.
		if (appendList != dataSource) {
			dataSource.addAll(appendList);
			notifyDataSetChanged();
		}
	}

	public void appendDataSourceAtBegin(List<Model> appendList) {
		if (appendList == null) {return;}
		if (this.dataSource == null) {return;}
		if (appendList != dataSource) {
			this.dataSource.addAll(0, appendList);
			notifyDataSetChanged();
		}
	}

	public void add(Model item) {
		if (this.dataSource != null) {
			this.dataSource.add(item);
			notifyDataSetChanged();
		}
	}

	public void remove(Model item) {
		if (dataSource != null) {
			// Removes only the first element equal to item; an item that is not present sends no
			// notification.
			if (dataSource.contains(item)) {
				dataSource.remove(item);
				notifyDataSetChanged();
			}
		}
	}

	public void add(int index, Model item) {
		if (this.dataSource != null) {
			// An index outside 0..size throws IndexOutOfBoundsException from the list.
			this.dataSource.add(index, item);
			notifyDataSetChanged();
		}
	}

	// -----------------------------------------------------------------------------------------------
	// NOTE: 子类必须实现以下函数
	@Override
	public abstract View getView(int position, View cv, ViewGroup parent);
}
