/*
 * Returns AppApplication.mContext through a static getInstance accessor.
 */
package com.bribemex.kisslive.app;

import android.content.Context;

public class RxApplication {

    public static Context getInstance(){
        return AppApplication.mContext ;
    }

}
