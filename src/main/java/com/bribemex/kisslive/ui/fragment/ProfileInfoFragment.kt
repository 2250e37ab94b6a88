/*
 * Fills a profile page from a RespProfile, and only when bindData is called, because initView and
 * initData do nothing. bindData sets the hometown, language and bio texts and the country view. It
 * turns interest and purpose codes into localized tags using the CommonInfoProvider maps for the
 * current app language. Both tag sections follow the same rules for visibility and for which tags
 * are built.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.InterestEntity
import com.bribemex.kisslive.model.PurposeEntity
import com.bribemex.kisslive.net.bean.resp.RespProfile
import com.bribemex.kisslive.ui.adapter.InterestNormalTagAdapter
import com.bribemex.kisslive.ui.adapter.PurposeTagAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.ui.view.flowlayout.FlowTagLayout
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.visible

@Layout(R.layout.fragment_profile)
class ProfileInfoFragment : BaseFragment() {
    override fun initView(view: View?) {

    }

    override fun initData() {
    }

    fun bindData(value: RespProfile){
        // Returns early when the fragment is not attached or has no view, so the requireView calls
        // below cannot throw.
        if(context==null || view==null) return

        value.userInfo?.let {userInfo->
            requireView().findViewById<TextView>(R.id.hometownTv)?.text = userInfo.hometown
            requireView().findViewById<CountryView>(R.id.hometownCountryView)?.setData(userInfo.hometownCircularIcon,userInfo.hometownAbbreviation)
            requireView().findViewById<TextView>(R.id.languageTv)?.text = userInfo.language
            requireView().findViewById<TextView>(R.id.bioTv)?.text = userInfo.descr
            // The family background is only ever shown here. A later bind with svipLevel 0 does
            // not hide it again.
            if(userInfo.svipLevel>0){
                requireView().findViewById<AppCompatImageView>(R.id.familyLayBg)?.visible()
            }
        }


        val interestsGroup= requireView().findViewById<Group>(R.id.interestsGroup)
        if (interestsGroup != null) {
            // The group is visible whenever the max length is positive and the profile has
            // interests, even if no code resolves. For example, with interests ["a","b"] and a map
            // containing only "a", one tag is shown. With a null map, no tags are built, the
            // layout is emptied and the group stays visible.
            val interestsGroupVis = if (CommonInfoProvider.maxInterestsLength > 0 && !value.userInfo.interests.isNullOrEmpty()) {
                val interestsEntities: MutableList<InterestEntity> = ArrayList<InterestEntity>()
                val map = CommonInfoProvider.userInfoInterests?.get(AppUtil.getAppLanguageString())
                for(interestItem in value.userInfo.interests){
                    // Codes missing from the language map are skipped silently, so the tag order
                    // follows the profile's list minus the unresolved codes.
                    if(map!=null){
                        map[interestItem]?.let{
                            interestsEntities.add(InterestEntity(interestItem,it))
                        }
                    }
                }
                if (interestsEntities.isNotEmpty()) {
                    // Each bind creates a new adapter rather than reusing the last one, so old
                    // tags are replaced instead of added to.
                    val interestsAdapter = InterestNormalTagAdapter(context)
                    interestsAdapter.data = interestsEntities
                    requireView().findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.adapter = interestsAdapter
                    interestsAdapter.notifyDataSetChanged()
                } else {
                    // Clearing the views stops tags from an earlier bind showing when nothing
                    // resolves this time.
                    requireView().findViewById<FlowTagLayout>(R.id.interestsTagLayout)?.removeAllViews()
                }
                View.VISIBLE
            } else {
                View.GONE
            }
            interestsGroup.visibility = interestsGroupVis
        }

        val purposesGroup=requireView().findViewById<Group>(R.id.purposesGroup)
        if (purposesGroup != null) {
            // Uses the same rules as interests: the group's visibility depends on
            // maxPurposesLength and a non-empty purposes list, and tags come only from codes found
            // in the map for the current language.
            val purposesGroupVis = if (CommonInfoProvider.maxPurposesLength > 0 && !value.userInfo.purposes.isNullOrEmpty()) {
                val purposesEntities: MutableList<PurposeEntity> = ArrayList<PurposeEntity>()
                val map =CommonInfoProvider.userInfoPurpose?.get(AppUtil.getAppLanguageString())
                for(purposeItem in value.userInfo.purposes){
                    if(map!=null){
                        map[purposeItem]?.let{
                            purposesEntities.add(PurposeEntity(purposeItem,it))
                        }
                    }
                }
                if (purposesEntities.isNotEmpty()) {
                    val purposesAdapter = PurposeTagAdapter(context)
                    purposesAdapter.data = purposesEntities
                    requireView().findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.adapter = purposesAdapter
                    purposesAdapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<FlowTagLayout>(R.id.purposesTagLayout)?.removeAllViews()
                }
                View.VISIBLE
            } else {
                View.GONE
            }
            purposesGroup.visibility = purposesGroupVis
        }

    }


}
