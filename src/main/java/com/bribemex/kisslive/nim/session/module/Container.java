package com.bribemex.kisslive.nim.session.module;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * One open conversation as the input and message panels see it: the screen that shows it, the
 * peer's account, the session type and the proxy that sends.
 */
public class Container {

    public final FragmentActivity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;
    /** The manager the panels add their dialogs and fragments to. */
    public FragmentManager fragmentManager;

    public Container(FragmentActivity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
