/*
 * Request manager factory whose build passes the Glide instance, lifecycle, tree node and context
 * straight into a new AppRequestManager, so every manager it creates is of that type.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import imageloader.AppRequestManager;

final class a_2 implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  public RequestManager build(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode requestManagerTreeNode,
      Context context) {
    return new AppRequestManager(glide, lifecycle, requestManagerTreeNode, context);
  }
}
