/*
 * Immutable holder for the query id that NetInfoProvider caches and replaces as a whole.
 */
package com.bribemex.kisslive.net;

public class UserSZLMEntity {
   private final String queryId;

   public UserSZLMEntity( String queryId) {
      this.queryId = queryId;
   }

   public String getQueryId() {
      return queryId;
   }
}
