package cn.dranovel.other.full_screen_loading_control;

import android.app.Dialog;
import android.content.Context;

/*
* 使用方法
* SimpleLoadingDialogTools.setDialogCreateFactory(new IFullScreenLoadingDialogCreateFactory() {
        @Override
        public Dialog createDialog(Context context, String msg) {
            return new LifeAssistWaitDialog(context);
        }
   });
* */

public interface IFullScreenLoadingDialogCreateFactory {
    Dialog createDialog(Context context, String msg);
}
