/*
 * Reports whether an upload task succeeded, passing its non-null message model.
 */
package com.bribemex.kisslive.im.server_send_file_msg;

import org.jetbrains.annotations.NotNull;

interface UploadTaskCallback {
    void onTaskCompleted(boolean isSuccess, @NotNull IMServerSendFileMsgModel model);
}
