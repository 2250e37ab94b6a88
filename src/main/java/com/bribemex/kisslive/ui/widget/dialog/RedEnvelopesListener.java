/*
 * Callback interface with two no-argument notifications about a page.
 */
package com.bribemex.kisslive.ui.widget.dialog;

public interface RedEnvelopesListener {

    /*
    页面结束了
     */
    void onPageFinish();

    /*
    页面返回
     */
    void onPageBack();

}
