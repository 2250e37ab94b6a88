/*
 * Serializable holder of update prompt titles, body text and two int version codes, both of which
 * read 0 when absent.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

public class RespAppUpdate implements Serializable {

    //强制更新标题
    public String forceTitle;
    //可选更新标题
    public String optionalTitle;
    //更新内容
    public String copywriting;
    //支持版本
    public int supportVersionCode;
    //当前版本
    public int currentVersionCode;
    //可选更新副标题
    public String optionalSubheading;


}
