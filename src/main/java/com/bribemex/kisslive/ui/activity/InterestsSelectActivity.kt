/*
 * Lets the user pick interests, listing the ones already chosen above a list of every interest in
 * the app's current language, and returns the chosen ids to the caller. initData turns the
 * incoming "interestIds" extra into entities through the language's id-to-text map, then builds
 * two InterestsTagAdapter lists that keep each other in step. Removing a chosen tag unselects it
 * in the lower list, and toggling a lower tag adds or removes it in the upper list. Whenever the
 * upper list empties, a tip view replaces it. On any back action, save puts the upper list's ids
 * into the result under the same "interestIds" key.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.InterestsTagAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast

/**
 * 兴趣选择
 */
@Layout(R.layout.activity_interests_select)
class InterestsSelectActivity : BaseActivity() {
    /**
     * Read once when the activity is built and passed to the lower adapter as its selection limit.
     */
    private val maxSize = CommonInfoProvider.maxInterestsLength
    private var interestsAdapter: InterestsTagAdapter? = null
    private var recommendInterestsAdapter: InterestsTagAdapter? = null

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder?>(R.id.systemHolder)?.initHeight()

        findViewById<TouchDownImageView?>(R.id.backIv)?.setOnClickListener { onBackPressedSupport() }

        // The heading text is formatted with the same limit, so the count it shows matches
        // maxSize.
        findViewById<TextView?>(R.id.ignore0)?.text = String.format(getString(R.string.interests_activity_mine), CommonInfoProvider.maxInterestsLength)
    }

    override fun initData() {
        //已选择的兴趣ID
        val myInterestsData = intent?.getStringArrayListExtra("interestIds") ?: ArrayList()

        //当前语言下的所有兴趣
        val interestsMap = CommonInfoProvider.userInfoInterests?.get(AppUtil.getAppLanguageString())

        //已选择的兴趣
        val myInterestsList = ArrayList<InterestEntity>()
        myInterestsData.forEach { myInterestData ->
            interestsMap?.get(myInterestData)?.also {
                myInterestsList.add(InterestEntity(
                        myInterestData,
                        it,
                        true,
                        true,
                ))
            }
        }

        // Decided from the ids that matched the language map.
        if (myInterestsList.isEmpty()) showEmpty() else hideEmpty()

        //----------------------------------------------已经选择的兴趣
        interestsAdapter = InterestsTagAdapter(mContext)
        interestsAdapter?.also {
            // Called when a chosen tag is removed from the upper list; it clears the matching
            // tag's selected flag below so both lists agree.
            it.removeListener = object : InterestsTagAdapter.RemoveListener {
                override fun remove(item: InterestEntity) {
                    recommendInterestsAdapter?.also { adapter ->
                        if (adapter.getItems()?.isNotEmpty() == true) {
                            adapter.getItems()?.firstOrNull { entity -> entity.id == item.id }?.selected = false
                            adapter.notifyDataSetChanged()
                        }
                    }

                    // Checked after the removal, so removing the last tag switches to the empty
                    // tip.
                    if (interestsAdapter?.getItems().isNullOrEmpty()) showEmpty()
                }
            }

            it.setData(myInterestsList as MutableList<InterestEntity?>)
            findViewById<FlowTagLayout?>(R.id.myInterestsTagLayout)?.adapter = interestsAdapter
            it.notifyDataSetChanged()
        }
        //----------------------------------------------已经选择的兴趣

        //----------------------------------------------推荐的兴趣
        val recommendInterests = ArrayList<InterestEntity>()
        // Both branches build the same list. API 24 and up can use the Java Map.forEach with a
        // two-argument lambda, and older versions use Kotlin's forEach over map entries with
        // destructuring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            interestsMap?.forEach { t: String?, u: String? ->
                recommendInterests.add(InterestEntity(
                        t,
                        u,
                        if (myInterestsList.isEmpty()) {
                            false
                        } else {
                            // A tag starts selected only if its id is already chosen; with chosen
                            // ids ["a","c"] and a map of a, b and c, tags a and c start selected
                            // and b does not.
                            myInterestsList.any { entity -> entity.id == t }
                        },
                        false,
                        true,
                ))
            }
        } else {
            interestsMap?.forEach { (t, u) ->
                recommendInterests.add(InterestEntity(
                        t,
                        u,
                        if (myInterestsList.isEmpty()) {
                            false
                        } else {
                            myInterestsList.any { entity -> entity.id == t }
                        },
                        false,
                        true,
                ))
            }
        }
        recommendInterestsAdapter = InterestsTagAdapter(mContext)
        recommendInterestsAdapter?.also {
            // Adds a tag to the upper list when one is selected below, and removes it when
            // unselected.
            it.switchListener = object : InterestsTagAdapter.SwitchListener {
                override fun switch(item: InterestEntity) {
                    if (item.selected) {// 添加
                        // A new entity is built rather than the lower item being reused, so the
                        // two lists never share an object.
                        interestsAdapter?.addTag(InterestEntity(
                                item.id,
                                item.content,
                                true,
                                true,
                        ))
                        hideEmpty()
                    } else {// 移除
                        // Finds the position of the chosen tag with the same id, giving -1 when
                        // none matches.
                        val index = interestsAdapter?.getItems()
                                ?.firstOrNull { entity -> entity.id == item.id }
                                ?.run { interestsAdapter?.getItems()?.indexOf(this) }
                                ?: -1
                        // Any exception thrown by removeElement, including one for index -1, is
                        // logged and does not end the screen.
                        try {
                            interestsAdapter?.removeElement(index)
                        } catch (e: Exception) {
                            log(e.message)
                        }

                        if (interestsAdapter?.getItems().isNullOrEmpty()) showEmpty()
                    }
                }
            }
            it.beyondListener = object : InterestsTagAdapter.SelectBeyondListener {
                override fun beyond() {
                    // Shown when the lower adapter calls beyondListener, with the message naming
                    // the configured limit.
                    toast(String.format(getString(R.string.interests_select_beyond), CommonInfoProvider.maxInterestsLength))
                }
            }
            it.setData(recommendInterests as MutableList<InterestEntity?>)
            // Set after setData and before the adapter is attached to its layout.
            it.maxSelectedSize = maxSize
            findViewById<FlowTagLayout?>(R.id.recommendInterestsTagLayout)?.adapter = recommendInterestsAdapter
            it.notifyDataSetChanged()
        }
        //----------------------------------------------推荐的兴趣
    }

    private fun showEmpty() {
        findViewById<TextView?>(R.id.tipTv)?.visibility = View.VISIBLE
        findViewById<FlowTagLayout?>(R.id.myInterestsTagLayout)?.visibility = View.GONE
    }

    private fun hideEmpty() {
        findViewById<TextView?>(R.id.tipTv)?.visibility = View.GONE
        findViewById<FlowTagLayout?>(R.id.myInterestsTagLayout)?.visibility = View.VISIBLE
    }

    private fun save() {
        val interestIds = ArrayList<String>()
        // Ids are collected in the upper list's current order, and null ids are skipped.
        interestsAdapter?.getItems()?.forEach { entity ->
            entity.id?.also {
                interestIds.add(it)
            }
        }

        val returnIntent = Intent().apply {
            putExtras(Bundle().apply {
                putStringArrayList("interestIds", interestIds)
            })
        }
        // This only records the result; the activity finishes through the back handling that
        // follows.
        setResult(Activity.RESULT_OK, returnIntent)
    }

    override fun onBackPressedSupport() {
        //回传结果
        save()

        // save runs first so the result is set before the activity finishes, and the back icon
        // also routes here, so both exits return the ids.
        super.onBackPressedSupport()
    }

}
