/*
 * Immutable holder for one user id string, which NetInfoProvider replaces whole.
 */
package com.bribemex.kisslive.net;

public class UserIdEntity {
   private final String userId;

   public UserIdEntity( String userId) {
      this.userId = userId;
   }

   public String getUserId() {
      return userId;
   }
}
