/*
 * Paged list request: options hold a query type, start row, row count, room id and an end flag.
 * The flag is a boxed Boolean and stays null unless set.
 */
package com.bribemex.kisslive.net.bean.req;

public class WarmUpListReqEntity extends BaseReqEntity {

    public class Option {
        public String type; //查询类型

        public int rowStart;   //分页(起始位置)

        public int rows;   //分页(取多少条)

        public String roomId;

        public Boolean isReturnEnd; //是否最后一条数据
    }

    public Option options = new Option();
}
