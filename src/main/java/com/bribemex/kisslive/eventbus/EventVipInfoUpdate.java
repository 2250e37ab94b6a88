/*
 * Empty class holding no data.
 */
package com.bribemex.kisslive.eventbus;

public class EventVipInfoUpdate {
}
