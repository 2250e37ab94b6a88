package cn.dranovel.other.views;

import android.content.Context;

/**
 * Holds the empty view of a list, centred; it binds no data.
 */
public class EmptyViewContainer extends BaseControl<Object> {

    public EmptyViewContainer(Context context) {
        super(context);
    }

    @Override
    public void bind(Object dataModel) {
    }

    @Override
    public void unbind() {
    }
}
