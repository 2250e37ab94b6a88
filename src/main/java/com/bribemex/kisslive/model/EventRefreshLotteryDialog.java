/*
 * Marker type with no fields; an instance carries no data.
 */
package com.bribemex.kisslive.model;

public class EventRefreshLotteryDialog {
}
