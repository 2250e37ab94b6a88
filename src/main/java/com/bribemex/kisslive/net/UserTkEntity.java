/*
 * Immutable holder for the request token, which NetInfoProvider caches and swaps whole.
 */
package com.bribemex.kisslive.net;

public class UserTkEntity {
   private final String userTk;

   public UserTkEntity( String userTk) {
      this.userTk = userTk;
   }

   public String getUserTk() {
      return userTk;
   }
}
