package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.CommentDetailActivity;

import rb.b_2;

public abstract class BindModule_CommentDetailActivity {
    private BindModule_CommentDetailActivity() {
    }

    /**
     * Package-private and abstract; its only parameter is the nested Builder bound to
     * CommentDetailActivity.
     */
    abstract b_2.b_3<?> bindAndroidInjectorFactory(CommentDetailActivitySubcomponent.Builder builder);

    public interface CommentDetailActivitySubcomponent extends b_2 {
        @Override
        void inject(Object instance);

        abstract class Builder extends b_2.a_2<CommentDetailActivity> {
        }
    }
}
