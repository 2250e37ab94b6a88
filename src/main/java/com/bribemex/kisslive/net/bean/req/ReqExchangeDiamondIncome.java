/*
 * Exchanges an income amount: type selects the kind of exchange, and exchangeIncome, a long, gives
 * the amount.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqExchangeDiamondIncome extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        //449D5BD0BC90D3D487D03818AA587BA1  平台币到美元   5A41896667DE1F7856FF097A3373BDDB   美豆转平台币   6D62D3D8ED1AC4DA5F7432956E514294  bug转平台币
        public String type;
        public long exchangeIncome;
    }
}
