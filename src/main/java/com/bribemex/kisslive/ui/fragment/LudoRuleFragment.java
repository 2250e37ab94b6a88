/*
 * Shows the ludo rule page by placing a WebFragment, given the rule URL from RoomDataCenter,
 * inside this fragment's layout through the child fragment manager.
 */
package com.bribemex.kisslive.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.fragment.base.BaseFragment;

import org.jetbrains.annotations.Nullable;

@Layout(R.layout.fragment_ludo_rule)
public final class LudoRuleFragment extends BaseFragment {
    @Override
    protected void initView(@Nullable View view) {


        // Any exception while building or committing the child transaction is only printed, so the
        // fragment is left with its layout but no web page.
        try {
            FragmentTransaction mObjFragmentTransaction = getChildFragmentManager().beginTransaction();

            Fragment mFragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", RoomDataCenter.Companion.getInstance().getLudoRuleUrl());
            mFragment.setArguments(bundle);
            // replace removes whatever child already sits in R.id.fragment, so running initView
            // again leaves one WebFragment there instead of stacking two.
            mObjFragmentTransaction.replace(R.id.fragment, mFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public LudoRuleFragment() {
    }
}
