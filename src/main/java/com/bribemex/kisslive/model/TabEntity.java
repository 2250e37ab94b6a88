/*
 * One tab's type and two image strings, plus transient view and fragment references that
 * serialization skips.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.ui.fragment.base.BaseFragment;
import com.bribemex.kisslive.ui.view.TabView;

public class TabEntity {

    public String type;
    public String img;
    public String selectImg;
    public transient TabView tabView;
    public transient BaseFragment fragment;

}
