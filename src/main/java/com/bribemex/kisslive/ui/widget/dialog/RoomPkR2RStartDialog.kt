/*
 * Runs the room-to-room PK start flow in a bottom dialog by swapping child fragments inside the
 * pkStartView container. init adds the start fragment and shows it. showMatching adds a matching
 * fragment and switches to it. Each show/hide first checks that the room controller still holds a
 * live context.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.PkMatchingFragment
import com.bribemex.kisslive.ui.fragment.StartPkR2RFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment

@Layout(R.layout.dialog_pk_r2r_start)
class RoomPkR2RStartDialog : BaseBottomAnimTransparentDialog() {
    private lateinit var pkMatchingFragment: PkMatchingFragment
    private lateinit var startPkR2RFragment: StartPkR2RFragment

    private fun initFragment() {
        val mContext = RoomDataCenter.getInstance().controller.mContext
        if (mContext == null || mContext.get() == null) {
            return
        }
        startPkR2RFragment = StartPkR2RFragment()
        pkMatchingFragment = PkMatchingFragment()
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.pkStartView, startPkR2RFragment).commit()
    }

    // Shows the first fragment and hides the second one
    private fun showFragment(toShow: BaseFragment, toHide: BaseFragment) {
        try {
            val mContext = RoomDataCenter.getInstance().controller.mContext
            if (mContext == null || mContext.get() == null) {
                return
            }
            childFragmentManager.beginTransaction().show(toShow).hide(toHide).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun init() {
        initFragment()
        showStarting()
    }

    fun showMatching() {
        // Each call makes a new instance and adds it, so the field points only at the newest
        // matching fragment.
        pkMatchingFragment = PkMatchingFragment()
        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.add(R.id.pkStartView, pkMatchingFragment).commit()
        showFragment(pkMatchingFragment, startPkR2RFragment)
    }

    fun showStarting() {
        // initFragment may have returned early and left the lateinit fields unset, and reading
        // them would throw.
        if (!::startPkR2RFragment.isInitialized || !::pkMatchingFragment.isInitialized) return
        showFragment(startPkR2RFragment, pkMatchingFragment)
    }
}
