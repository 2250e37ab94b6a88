package com.bribemex.kisslive.net.bean.req;

/**
 * 切换保护 title：功能开关
 * <p>
 * switchType  是  int 类型，功能的标记
 */
public class ReqSpecialSwitch extends BaseReqEntity {
    /**
     * switchType is a primitive int, so an unset flag reads 0.
     */
    public Option options = new Option();

    public class Option {
        public int switchType;
    }
}
