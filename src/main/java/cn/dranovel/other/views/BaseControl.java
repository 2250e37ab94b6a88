/*
 * Base RelativeLayout for custom controls. It implements the IDataBind contract but leaves bind
 * and unbind to subclasses. It stores only two integers: the cell position, whose accessors are
 * final, and the data position, whose accessors subclasses may override.
 */
package cn.dranovel.other.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// 自定义控件，均继承自此
public abstract class BaseControl<DataModel> extends RelativeLayout implements IDataBind<DataModel> {

    public BaseControl(Context context) {
        super(context);
    }

    public BaseControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**======== cell position ====================================*/
    private int cellPosition;
    @Override
    public final int getCellPosition() {
        return cellPosition;
    }
    @Override
    public final void setCellPosition(int pos) {
        cellPosition = pos;
    }

    /**======== data position ====================================*/
    private int dataPosition;
    /**
     * Kept apart from the cell position so a subclass can map data indexes its own way; both
     * values stay 0 until set.
     */
    @Override
    public int getDataPosition() {
        return dataPosition;
    }
    @Override
    public void setDataPosition(int pos) {
        dataPosition = pos;
    }

}
