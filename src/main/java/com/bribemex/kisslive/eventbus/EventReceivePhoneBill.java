/*
 * Groups an operator code, a phone number and a BaseDialog reference in public fields.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.ui.widget.dialog.BaseDialog;

public class EventReceivePhoneBill {
    public String operatorCode;
    public String phone;
    public BaseDialog dialog;
}
