/*
 * Gives subclasses Dagger Android injection: onAttach injects this fragment's members, and the
 * injected dispatching injector is then handed out to child fragments that ask to be injected.
 */
package com.bribemex.kisslive.ui.fragment.base

import android.content.Context

import androidx.fragment.app.Fragment

import javax.inject.Inject

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector

import dagger.android.support.AndroidSupportInjection
import dagger.android.support.HasSupportFragmentInjector

abstract class DaggerBaseFragment : BaseFragment(), HasSupportFragmentInjector {
    @JvmField
    @Inject
    var childFragmentInjector: DispatchingAndroidInjector<Fragment>? = null

    override fun onAttach(context: Context) {
        // Inject before the fragment is attached
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment>? = childFragmentInjector
}
