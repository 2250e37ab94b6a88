/*
 * Carries the feedback reasons as a public list of strings.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespFeedBackReason {

    public List<String> activityList;
}
