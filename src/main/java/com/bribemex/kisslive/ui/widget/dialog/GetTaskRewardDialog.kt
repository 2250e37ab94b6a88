/*
 * Shows a reward dialog with a title, a subtitle, one button and a grid of reward items, and fills
 * it from a TaskRewardFullEntity passed to the secondary constructor. init runs first. It closes
 * the dialog at once when there are no rewards or when AppUtil.isChuanYin() is true. Otherwise it
 * picks one of two modes from the fragment arguments: guide mode uses fixed string resources and
 * adds a close button and a task-center link, and normal mode uses the entity's title and
 * description. It then calls setRewardRv, and setTitle either shows the text title or replaces it
 * with a language-specific image. onStart makes the dialog full width and not cancelable, so only
 * the in-dialog controls close it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.TaskRewardEntity
import com.bribemex.kisslive.net.bean.resp.TaskRewardFullEntity
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.ui.adapter.TaskRewardAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_get_task_reward)
class GetTaskRewardDialog() : BaseDialog() {
    /**
     * Upper bound on grid columns, so any list longer than three items wraps onto more rows.
     */
    private var oneLineMaxNum = 3

    /**
     * Set only through the secondary constructor and never written to the arguments, so an
     * instance built with the no-argument constructor has null data and closes itself in init.
     */
    private var data: TaskRewardFullEntity? = null

    constructor(data: TaskRewardFullEntity?) : this() {
        this.data = data
    }

    /**
     * An empty list only fixes the RecyclerView height to 100dp (and only under ConstraintLayout
     * params) and attaches no adapter.
     */
    private fun setRewardRv(items: List<TaskRewardEntity>) {
        if (items.isEmpty()) {
            requireView().findViewById<RecyclerView?>(R.id.rewardRv)?.apply {
                layoutParams?.apply {
                    if (this is ConstraintLayout.LayoutParams) {
                        height = getDpInt(100)
                    }
                }
            }
            return
        }
        requireView().findViewById<RecyclerView?>(R.id.rewardRv)?.apply {
            // Columns equal the item count up to the cap: 2 items give 2 columns in one row, and 5
            // items give 3 columns over two rows.
            val spanCount = if (items.size <= oneLineMaxNum) items.size else oneLineMaxNum
            layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
            val adapter = TaskRewardAdapter(items)
            this.adapter = adapter
        }
    }

    /**
     * An empty title switches the header from the text view to an image that is chosen by app
     * language and scaled to fit the header.
     */
    private fun setTitle(title: String) {
        if (title.isEmpty()) {
            requireView().findViewById<AppCompatTextView?>(R.id.titleTv)?.apply { gone() }
            requireView().findViewById<AppCompatImageView?>(R.id.titleIv)?.apply { visible() }
            val language = AppUtil.getAppLanguageString()
            requireView().findViewById<AppCompatImageView?>(R.id.titleIv)
                ?.apply {
                    // Any language not matched below keeps the "en" image.
                    var picLanguage = "en"
                    when {
                        language.equals("en", ignoreCase = true) -> {
                            picLanguage = "en"
                        }

                        language.equals("zh", ignoreCase = true) -> {
                            picLanguage = "zh"
                        }

                        language.equals("vi", ignoreCase = true) -> {
                            picLanguage = "vi"
                        }

                        language.equals("th", ignoreCase = true) -> {
                            picLanguage = "th"
                        }

                        language.equals("ar", ignoreCase = true) -> {
                            picLanguage = "ar"
                        }

                        language.equals("in", ignoreCase = true) -> {
                            picLanguage = "in"
                        }

                        language.equals("tr", ignoreCase = true) -> {
                            picLanguage = "tr"
                        }

                        language.equals("pt", ignoreCase = true) -> {
                            picLanguage = "pt"
                        }

                        language.equals("bn", ignoreCase = true) -> {
                            picLanguage = "bn"
                        }

                        // These three languages all share the "hi" image.
                        language.equals("hi", ignoreCase = true)
                                || language.equals("ru", ignoreCase = true)
                                || language.equals("es", ignoreCase = true) -> {
                            picLanguage = "hi"
                        }
                    }
                    val resources = this@GetTaskRewardDialog.resources
                    // The image is looked up by name at runtime, so each picLanguage value needs a
                    // mipmap named with that suffix in the app package.
                    val id = resources.getIdentifier(
                        "ic_sign_result_welcome_$picLanguage",
                        "mipmap",
                        "com.bribemex.kisslive"
                    )

                    // Decodes the bitmap with its size matched to the 293x53dp header slot rather
                    // than at the resource's full size.
                    val decodeBitmap = ImageUtil.decodeBitmapConsideringSize(
                        resources,
                        id,
                        getDpInt(293),
                        getDpInt(53)
                    )
                    setImageBitmap(decodeBitmap)
                }

        } else {
            requireView().findViewById<AppCompatImageView?>(R.id.titleIv)?.apply { gone() }
            requireView().findViewById<AppCompatTextView?>(R.id.titleTv)
                ?.apply {
                    visible()
                    text = title
                }
        }

    }

    override fun init() {
        //data为空时，直接关闭弹窗
        if (data?.taskRewardList.isNullOrEmpty()) {
            DebugLog.e("loopDialogShow", "数据为空，关闭幸运星弹窗")
            dismissAllowingStateLoss()
            return
        }

        //传音渠道不显示幸运星弹窗
        if (AppUtil.isChuanYin()) {
            DebugLog.e("loopDialogShow", "传音渠道，不弹幸运星弹窗")
            dismissAllowingStateLoss()
            return
        }

        // Any non-blank "isOnSeatGuide" argument turns on guide mode; a missing or blank one means
        // normal mode.
        val isOnSeatGuide = arguments?.getString("isOnSeatGuide") ?: ""
        val isGuide = isOnSeatGuide.isNotBlank()
        // Falls back to "15" when no limit is passed, which leaves the default subtitle text
        // unchanged.
        val onSeatTaskLimit = arguments?.getString("onSeatTaskLimit") ?: "15"
        if (isGuide) {
            requireView().findViewById<TouchDownImageView?>(R.id.closeBtn)?.visible()
            requireView().findViewById<TouchDownImageView?>(R.id.closeBtn)
                ?.setOnClickListener { dismissAllowingStateLoss() }
            requireView().findViewById<AppCompatTextView?>(R.id.moreTaskTv)?.visible()
            requireView().findViewById<AppCompatTextView?>(R.id.moreTaskTv)
                ?.setOnClickListener {
                    Navigator.navToTaskCenter(activity)
                    dismissAllowingStateLoss()
                }
            val title = getString(R.string.on_seat_tasks)
            setTitle(title)
            requireView().findViewById<AppCompatTextView?>(R.id.subTitleTv)
                ?.apply {
                    val subTitle = getString(R.string.on_seat_tasks_limit)
                    // Replaces every literal "15" in the localized string; for example, a limit of
                    // "30" turns each "15" into "30". A translation without "15" is shown as it
                    // is.
                    text = subTitle.replace("15", onSeatTaskLimit)
                }

            // In guide mode the button gets the on_mic label but, like the claim button, it only
            // closes the dialog.
            requireView().findViewById<TouchDownTextView?>(R.id.receiveBtn)?.apply {
                text = getString(R.string.on_mic)
                setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }

        } else {
            requireView().findViewById<TouchDownImageView?>(R.id.closeBtn)?.gone()
            requireView().findViewById<AppCompatTextView?>(R.id.moreTaskTv)?.gone()
            // A missing or empty taskTitle makes setTitle show the language image instead of text.
            val title = data?.taskTitle ?: ""
            setTitle(title)
            requireView().findViewById<AppCompatTextView?>(R.id.subTitleTv)?.text = data?.taskDesc ?: ""

            requireView().findViewById<TouchDownTextView?>(R.id.receiveBtn)?.apply {
                text = getString(R.string.claim)
                setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
        }
        // The early return above guarantees a non-empty list here, so the grid branch of
        // setRewardRv is the one taken.
        setRewardRv(data?.taskRewardList ?: arrayListOf())
    }

    override fun onStart() {
        super.onStart()
        // The window is set after super.onStart so this full-width, wrap-height layout applies to
        // the shown dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
