/*
 * Clears the controller's report-dialog reference when that dialog is dismissed, so the controller
 * stops holding the closed dialog.
 */
package com.bribemex.kisslive.room.control

import com.bribemex.kisslive.ui.widget.RoomReportDialog

class ReportDismissListener(private val controller: RoomController) : RoomReportDialog.OnDismissListener
{
    override fun onDismiss()
    {
        controller.roomReportDialog = null
    }
}
