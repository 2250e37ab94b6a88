/*
 * Declares a layout through its annotation and leaves initView and releasePresenter empty, adding
 * nothing else to BaseActivity.
 */
package com.bribemex.kisslive.ui.activity;

import com.bribemex.kisslive.annotation.ActivityLayout;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;

import kotlin.Metadata;

@ActivityLayout(2131558494)
@Metadata
public final class TestActivity extends BaseActivity {


    @Override
    protected void initView() {
    }

    @Override
    protected void releasePresenter() {

    }

}
