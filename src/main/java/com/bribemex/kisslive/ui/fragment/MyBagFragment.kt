/*
 * Shows the user's bag items, read from a JSON list passed in the fragment arguments, in a
 * three-column grid, or shows an empty layout when there are no items. Tapping an item passes its
 * position to the adapter, posts a mount preview for ride props and opens UseBagDialog. Confirming
 * in that dialog calls UserApi.useProp. A loading dialog is shown before the request and dismissed
 * on every outcome. On success the code shows a toast and may store a new identity. It posts
 * refresh events and, for effect props, plays an SVGA animation once on the host activity before
 * opening BagRewardsDialog.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.eventbus.EventRefreshIdentityId
import com.bribemex.kisslive.eventbus.EventRefreshMyBag
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.PropEntity
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.req.ReqExParam
import com.bribemex.kisslive.net.bean.resp.RespUseProp
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.MyBagActivity
import com.bribemex.kisslive.ui.adapter.MyBagAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.dialog.BagRewardsDialog
import com.bribemex.kisslive.ui.widget.dialog.UseBagDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

/**
 *我的背包
 */
@Layout(R.layout.fragment_my_bag)
class MyBagFragment : BaseFragment() {

    /**
     * Argument key under which the caller supplies the item list as a JSON string; initView reads
     * it with arguments.getString.
     */
    companion object {
        @JvmStatic
        val intentData = "intentData"
    }

    /**
     * 设置RecyclerView
     */
    private fun setRecyclerView(data: MutableList<PropEntity>) {
        // Relies on the fragment view already existing, which holds when initView calls it; if the
        // view is null the !! throws.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_my_bag)
        recyclerView?.let { recyclerView ->
            val layoutManager =
                GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            val adapter: MyBagAdapter = MyBagAdapter(data)
            // The adapter's notifySingle gets the position before onClick gets the item, so the
            // adapter updates before any dialog opens.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.notifySingle(position)
                onClick(adapter.data[position])
            }
            recyclerView.adapter = adapter
            // Only the last adapter position gets a bottom offset, getDp(160); with 7 items that
            // is position 6, and the other items in that row get none.
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // 获取当前Item的位置
                    val position = parent.getChildAdapterPosition(view)
                    // The adapter is read back at layout time; a null adapter counts as size 0, so
                    // the comparison is against -1.
                    val adapter = recyclerView.adapter as MyBagAdapter?
                    if (position == (adapter?.data?.size ?: 0) - 1) {
                        // 设置底部边距
                        outRect.set(
                            0,
                            0,
                            0,
                            getDp(80 + 80).int()
                        )
                    }
                }
            })
            ViewUtil.setNoFlash(recyclerView)
        }
    }

    /**
     * A blank or missing argument shows emptyLay. Any exception while parsing or casting also
     * shows emptyLay. A JSON that parses to null still shows the grid, with an empty list.
     */
    override fun initView(view: View?) {
        try {
            val data = arguments?.getString(intentData)
            if (!data.isNullOrBlank()) {
                // The fragment's own view is used, not the view parameter.
                val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.rv_my_bag)
                recyclerView?.visible()
                val emptyLay = this.view!!.findViewById<LinearLayout>(R.id.emptyLay)
                emptyLay?.gone()
                setRecyclerView(
                    GsonManager.parseJson2List(
                        data,
                        object : TypeToken<MutableList<PropEntity>>() {}.type
                    ) as MutableList<PropEntity>? ?: mutableListOf()
                )
            } else {
                val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.rv_my_bag)
                recyclerView?.gone()
                val emptyLay = this.view!!.findViewById<LinearLayout>(R.id.emptyLay)
                emptyLay?.visible()
            }
        } catch (e: Exception) {
            val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.rv_my_bag)
            recyclerView?.gone()
            val emptyLay = this.view!!.findViewById<LinearLayout>(R.id.emptyLay)
            emptyLay?.visible()
            e.printStackTrace()
        }
    }


    /**
     * 点击事件
     */
    fun onClick(item: PropEntity?) {
        // Only a non-null item with useType "1" goes on to the dialog. A null item or any other
        // useType returns at once, and so does a destroyed host.
        if (item != null && item.useType == "1") {
            if (AppUtil.checkActivityDestroy(context)) {
                return
            } else {
                //展示道具属性
                if (!item.propType.isNullOrBlank()) {
                    // A ride prop posts EventPreviewMount with a DressEntity built from the item.
                    // Null fields become empty strings and both colors are left blank. The use
                    // dialog still opens afterwards for every useType "1" item.
                    if (item.propType == "2") {// 骑乘
                        val any = DressEntity()
                        any.animationName = item.propDetail ?: ""
                        any.horseDressAnimationUrl = item.animationUrl ?: ""
                        any.animationType = item.animationType ?: ""
                        any.inRoomColor = ""
                        any.nickNameColor = ""
                        EventBus.getDefault().post(EventPreviewMount(any))
                    }
                }
            }
        } else {
            return
        }

        // The item is known non-null here, because every null path returned above. It is handed to
        // the dialog as a Serializable under "data".
        val dialog = UseBagDialog().apply {
            arguments = Bundle().apply {
                putSerializable("data", item)
            }
        }
        // Only onUse does anything; give and renewal are empty, so those actions have no effect
        // from this screen.
        dialog.setListener(object : UseBagDialog.OnUseListener {
            override fun onUse(identityId: String) {
                use(item, identityId)
            }

            override fun give(size: Int) {
            }

            override fun renewal() {
            }
        })

        dialog.show(childFragmentManager, "use", activity)
    }

    /**
     * 使用道具
     */
    fun use(item: PropEntity, identityId: String) {
        // A blank identityId leaves the request's identityId unset, and the identity store is
        // skipped on success.
        val reqExParam = ReqExParam()

        if (identityId.isNotBlank()) reqExParam.identityId = identityId
        showLoadingDialog()
        // Binding to AndroidLifecycleScopeProvider disposes the subscription with the fragment's
        // lifecycle, so callbacks do not run after teardown.
        UserApi.useProp(
            item.propId,
            "",
            1,
            reqExParam
        ).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespUseProp?>() {
                // Both failure paths show a toast and dismiss the loading dialog shown before the
                // request.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    dismissLoadingDialog()
                }

                override fun onNetError(reason: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                override fun onSuccess(prop: RespUseProp?) {
                    prop?.let {
                        R.string.use_success.toast()
                        if (identityId.isNotBlank()) {
                            // The new identity is stored in UserAccountProvider before
                            // EventRefreshIdentityId is posted. EventRefreshMyBag is posted on
                            // every non-null success.
                            UserAccountProvider.instance().setIdentityIdAndBack(identityId)
                            EventBus.getDefault().post(EventRefreshIdentityId())
                        }
                        EventBus.getDefault().post(EventRefreshMyBag())
                        val exResult = it.exResult
                        exResult?.let { exRes ->
                            if (exRes.propType.equals("120")) { // 特效道具
                                if (!item.animationUrl.isNullOrBlank() && (item.animationUrl
                                        ?: "").contains("")
                                ) {
                                    if (!AppUtil.checkActivityDestroy(context)) {
                                        // The SVGA view is looked up in the host activity's
                                        // layout, so nothing plays unless the context is a
                                        // MyBagActivity.
                                        if (context is MyBagActivity) {
                                            val activity = context as MyBagActivity?
                                            activity?.let { _ ->
                                                val svgaIv =
                                                    activity.findViewById<SVGAImageView>(R.id.svgaIv)
                                                svgaIv?.let { svgaIv ->
                                                    svgaIv.loops = 1//动画只需要执行一次
                                                    svgaIv.callback = object : SVGACallback {
                                                        override fun onFinished() {
                                                            val mActivity =
                                                                svgaIv.context as MyBagActivity?
                                                            mActivity?.let {
                                                                // The rewards dialog gets the whole RespUseProp
                                                                // under "data". It opens through the activity's
                                                                // supportFragmentManager, not childFragmentManager.
                                                                val dialog = BagRewardsDialog()
                                                                dialog.setArguments(Bundle().apply {
                                                                    putSerializable(
                                                                        "data",
                                                                        prop
                                                                    )
                                                                })
                                                                dialog.show(
                                                                    it.supportFragmentManager,
                                                                    "use",
                                                                    this@MyBagFragment.activity
                                                                )
                                                            }
                                                        }

                                                        override fun onPause() {
                                                        }

                                                        override fun onRepeat() {
                                                        }

                                                        override fun onStep(
                                                            frame: Int,
                                                            percentage: Double,
                                                        ) {
                                                        }
                                                    }
                                                    svgaIv.svga(item.animationUrl)
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // This runs right after the animation starts, so the loading dialog is gone
                    // before the rewards dialog appears at the end of the animation.
                    dismissLoadingDialog()
                }


            })
    }
}
