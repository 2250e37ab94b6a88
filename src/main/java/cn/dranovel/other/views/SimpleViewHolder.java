/*
 * A RecyclerView.ViewHolder whose item view itself implements IDataBind. Every IDataBind call is
 * delegated to that view, and bind and unbind also record the current model so getModel can return
 * it.
 */
package cn.dranovel.other.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder<Model> extends RecyclerView.ViewHolder implements IDataBind<Model> {
    @Override
    public int getDataPosition(){
        return ((IDataBind<Model>)itemView).getDataPosition();
    }
    @Override
    public int getCellPosition(){
        return ((IDataBind<Model>)itemView).getCellPosition();
    }
    @Override
    public void setDataPosition(int listPositon){
        ((IDataBind<Model>)itemView).setDataPosition(listPositon);
    }

    @Override
    public void setCellPosition(int listPositon){
        ((IDataBind<Model>)itemView).setCellPosition(listPositon);
    }

    @Override
    public void bind(Model data){
        model = data;
        ((IDataBind<Model>)itemView).bind(data);
    }

    @Override
    public void unbind(){
        model = null;
        ((IDataBind<Model>)itemView).unbind();
    }

    private Model model;
    public Model getModel(){
        return model;
    }

    /**
     * The argument must be both a View and an IDataBind, because every delegating method casts
     * itemView back to IDataBind.
     */
    public SimpleViewHolder(IDataBind<Model> itemView){
        super((View) itemView);
    }
}
