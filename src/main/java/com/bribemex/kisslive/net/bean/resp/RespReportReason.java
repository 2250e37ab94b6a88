/*
 * Wraps a single list of strings, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespReportReason {

    public List<String> activityList;
}
