/*
 * Turns the report reason picked in a footer options sheet into a numeric code string and passes
 * it to the adapter's report callback. Reasons are matched by their localized labels, and cancel,
 * confirm or unmatched text send nothing.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog

internal class FooterReportOptionHandler(
    private val adapter: DynamicDetailAdapter
) : Function1<MultiItemEntity, Unit> {

    override fun invoke(commonItemData: MultiItemEntity) {
        val data = commonItemData.obj
        val dataBean = if (data is CommonBottomOptionsSelectDialog.CommonItemData) data else null
        if (dataBean == null || dataBean.isCancel || dataBean.isConfirm) {
            return
        }
        //举报原因编号
        when (dataBean.text) {
            adapter.mContext?.resources?.getString(R.string.dynamic_report_porn) -> {
                // Codes run from 101 to 105 in the order listed here; for example, choosing the
                // child-endangerment label sends "105".
                adapter.optionClickCallback?.report("101")
            }
            adapter.mContext?.resources?.getString(R.string.dynamic_report_Illegal) -> {
                adapter.optionClickCallback?.report("102")
            }
            adapter.mContext?.resources?.getString(R.string.dynamic_report_safety) -> {
                adapter.optionClickCallback?.report("103")
            }
            adapter.mContext?.resources?.getString(R.string.dynamic_report_no_reson) -> {
                adapter.optionClickCallback?.report("104")
            }
            adapter.mContext?.resources?.getString(R.string.report_child_endangerment) -> {
                adapter.optionClickCallback?.report("105")
            }
        }
    }

}
