package com.bribemex.kisslive.ui.activity;

import com.bribemex.kisslive.annotation.ActivityLayout;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;

import k.m_2;

@ActivityLayout(2131558494)
@m_2
public final class TestActivity extends BaseActivity {


    @Override
    protected void initView() {
    }

    @Override
    protected void releasePresenter() {

    }

}
