package cn.dranovel.other.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <pre>
 * 简单的 RecyclerViewAdapter 封装.<br/>
 * 带 Head, Foot, 空页面.<br/>
 * 可设置不同类型的 Cell.<br/>
 * 可设置 Cell 点击事件.
 * </pre>
 */
public abstract class SimpleBaseRecyclerViewAdapterEx<Model> extends SimpleBaseRecyclerViewAdapter<Model, SimpleViewHolder> {
    /**
     * <pre>
     * 获取 Cell ViewType. <br/>
     * 需要多种 Cell 类型时, 可覆写此方法. <br/>
     * 注意:
     *      返回值不能是 10000, 10001, 10002, 否则 {@link #getItemViewType(int)} 抛出异常.
     * </pre>
     * @param listPositon 数据的位置 (已经过 {@link #getRealPosition(int)} 换算)
     */
    protected int getCellViewType(int listPositon){
        return 0;
    }

    /**
     * <pre>
     * 创建 Cell. <br/>
     *      返回实现了 {@link IDataBind} 接口的 View.
     * </pre>
     * @param viewType 由 {@link #getCellViewType(int)} 方法返回的 viewType
     * @return
     */
    @SuppressWarnings("rawtypes")
    protected abstract IDataBind onCreateCellView(ViewGroup parent, int viewType);

    /**
     * <pre>
     * 用来为 itemView 设置额外的数据或状态. <br/>
     * 此方法仅在 Cell 有内容可展示的情况下调用. <br/>
     * 在 {@link IDataBind#bind(Object)} 方法之后调用.
     * </pre>
     * @param cellView
     * @param listPosition 数据的位置
     */
    protected void onBindCell(View cellView, int listPosition){}

    /**
     * <pre>
     * 空页面时返回 10002,
     * 头部返回 10000,
     * 尾部返回 10001,
     * 其余由 {@link #getCellViewType(int)} 决定.
     * </pre>
     * @param position
     * @return
     */
    @Override
    public final int getItemViewType(int position){
        // The empty view wins over everything: while it shows, every position, even 0 with a
        // header, gets 10002.
        if( isShowEmptyView() ){
            return 10002;
        }

        if( isHeaderPosition(position) ){
            return 10000;
        }

        if( isFootPosition(position) ){
            return 10001;
        }

        // Cells get the data index, not the adapter position. With a header, position 3 asks for
        // index 2. The values 10000 to 10002 are reserved for header, foot and empty views.
        int itemViewType = getCellViewType(getRealPosition(position));
        if( !isUserItemViewTypeValid(itemViewType) ){
            throw new IllegalStateException("getCellViewType() 返回的值不能是 10000, 10001, 10002");
        }
        return itemViewType;
    }

    /**
     * 如有需要，子类可覆写.
     * @param position SmartRefreshRecyclerView 的 position
     * @return int
     */
    public int getRealPosition(int position){
        // -1 marks a position with no data item: the empty view, the header or the foot.
        if( isShowEmptyView() ){
            return -1;
        }

        if( isHeaderPosition(position) || isFootPosition(position) ){
            return -1;
        }

        int realPositon = position;
        // At most one header slot is subtracted; the foot follows the data, so it needs no offset.
        if( hasHeaderView() ){
            realPositon -= 1;
        }
        return realPositon;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position){
        // The cell position is stored before the early returns, so header, foot and empty views
        // get it too.
        holder.setCellPosition(position);
        if( isShowEmptyView() ){
            return;
        }

        if( isHeaderPosition(position) || isFootPosition(position) ){
            return;
        }

        final int realPositon = hasHeaderView() ? position - 1 : position;
        holder.setDataPosition(realPositon);

        final Model model = getItem(realPositon);

        // Unbind first so the recycled holder drops the model and view state of its previous item.
        holder.unbind();
        holder.bind(model);

        // The listeners capture this bind's index and model but read the listener fields at click
        // time. A listener set or cleared later applies without rebinding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v){
                if( onItemClickListener != null ){
                    onItemClickListener.onItemClick(v, realPositon, model);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onLongClick(View v){
                if( onItemLongClickListener != null ){
                    return onItemLongClickListener.onItemLongClick(v, realPositon, model);
                }
                return false;
            }
        });
        onBindCell(holder.itemView, realPositon);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType){
        // While the empty view shows, the container is used whatever viewType asks. Header and
        // foot reuse their single views, so each can back only one holder.
        return new SimpleViewHolder(isShowEmptyView()? emptyViewContainer :
                (isHeaderViewType(viewType) ? getHeaderView() : (isFootViewType(viewType)?getFootView():onCreateCellView(parent, viewType))));
    }

    public interface OnItemClickListener<Model> {
        void onItemClick(View v, int position, Model model);
    }
    public interface OnItemLongClickListener<Model> {
        boolean onItemLongClick(View v, int position, Model model);
    }

    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;

    /**
     * @param onItemClickListener  点击事件回调
     */
    public void setOnItemClickListener(OnItemClickListener<Model> onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * @param onItemLongClickListener  长按事件回调
     */
    public void setOnItemLongClickListener(OnItemLongClickListener<Model> onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }
    public void clearAllClickListener(){
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
    }

    public SimpleBaseRecyclerViewAdapterEx(List<Model> dataList){
        super(dataList);
    }

    public SimpleBaseRecyclerViewAdapterEx(){
        super(null);
    }
}
