/*
 * Holds a list of income history entries, each with title, description, amount, image and a
 * numeric time.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

public class RespIncomeHistory {
    public ArrayList<IncomeHistoryEntity> incomeList;

    /**
     * A non-static inner class, so every entry needs an enclosing RespIncomeHistory instance.
     */
    public class IncomeHistoryEntity {
        public String title;

        public String description;

        public String income;

        public String incomeImg;

        public long incomeTime;
    }
}
