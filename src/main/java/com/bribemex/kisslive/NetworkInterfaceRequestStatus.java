/*
 * Three request states, moving from idle to in progress to success.
 */
package com.bribemex.kisslive;

public enum NetworkInterfaceRequestStatus {
    IDLE,
    DOING,
    SUCCESS
}
