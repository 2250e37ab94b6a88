/*
 * Base class for presenters that hold an optional view and tie themselves to that view's
 * lifecycle. The constructor adds the presenter as an observer of the view's Lifecycle. On
 * ON_DESTROY it removes itself and drops the view reference, so later getView calls return null.
 */
package com.bribemex.kisslive.presenter;

import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.bribemex.kisslive.presenter.view.BaseView;

import org.jetbrains.annotations.Nullable;

public abstract class BasePresenter<T extends BaseView> implements LifecycleObserver {

    @Nullable
    private T view;

    /**
     * Registration happens here, at construction, using the view passed in. A null view or a null
     * lifecycle means no destroy callback will ever arrive.
     */
    public BasePresenter(@Nullable T view) {
        this.view = view;
        observeLifecycle();
    }

    /**
     * Final so subclasses cannot skip the unregister. It must remove the observer before clearing
     * view, because the lifecycle is reached through the view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        if (view != null) {
            Lifecycle lifecycle = view.lifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
        view = null;
    }

    private final void observeLifecycle() {
        if (view != null) {
            Lifecycle lifecycle = view.lifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        }
    }

    @Nullable
    public final T getView() {
        return view;
    }

    /**
     * Only replaces the reference. It does not add an observer to the new view's lifecycle, so
     * ON_DESTROY still comes only from the lifecycle registered at construction.
     */
    public final void setView(@Nullable T view) {
        this.view = view;
    }

}
