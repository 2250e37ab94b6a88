/*
 * Collects a phone number and a calling region for phone binding. initView restores the region
 * from the MMKV cache, or falls back to the system locale's country. It then builds a
 * letter-grouped region list from the cities_data array, filling in the dialling code if none was
 * cached. RegionSelectDialog gets that list, and its callback updates country, code, the flag and
 * the cache. Submitting passes country, code and the typed number to callBack; the dialog relies
 * on multiArray, which initView fills.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.dranovel.other.utils.ApplicationSingleton

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.ui.activity.PhoneBindActivity
import com.bribemex.kisslive.ui.adapter.RegionMultiAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.RegionSelectDialog
import com.bribemex.kisslive.util.ChineseUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.with
import com.hjq.language.MultiLanguages

@Layout(R.layout.fragment_phone_bind_input)
class PhoneBindInputFragment : BaseFragment() {
    /**
     * Holds the text between the first "," and the first "+" of a region entry; for an entry
     * "A,BC+12", country is "BC" and code is "+12", keeping the plus sign.
     */
    var country = ""
    var code = ""
    var callBack: PhoneBindActivity.PhoneCallback? = null
    /**
     * Flat list of type 1 header items, each holding one upper-case letter, followed by type 0
     * items holding raw array entries; initView appends to it and nothing here clears it.
     */
    val multiArray = ArrayList<MultiItemEntity>()

    /**
     * Returns silently on an empty field; otherwise hides the keyboard before handing country,
     * code and phone to the activity's callback.
     */
    private fun checkPhone() {
        val phone = view!!.findViewById<EditText>(R.id.phoneEt)?.text?.toString()
        if (phone.isNullOrEmpty()) {
            return
        }
        //关闭键盘
        ViewUtil.closeInputWindow(activity)
        //下一个界面
        callBack?.next(country, code, phone)
    }

    private fun showRegionSelectDialog() {
        val dialog = RegionSelectDialog()
        val bundle = Bundle()
        bundle.putSerializable("region", multiArray)
        dialog.arguments = bundle
        dialog.callBack = object : RegionMultiAdapter.RegionSelectedCallBack {
            override fun onRegionSelected(region: String) {
                // Uses the same comma/plus layout that initView parses, so a selected entry
                // "A,BC+12" yields country "BC" and code "+12".
                country = region.substring(region.indexOf(",") + 1, region.indexOf("+"))
                code = region.substring(region.indexOf("+"), region.length)
                view!!.findViewById<TextView>(R.id.regionTv)?.text =
                    "$country $code"
                view!!.findViewById<ImageView>(R.id.flagIv)
                    .with(StringUtil.getCountryFlag(country))
                // Persisting both keys lets the next initView restore this choice instead of using
                // the locale.
                MMKVUtil.instance.encodePrimitive("area_cache_country", country)
                MMKVUtil.instance.encodePrimitive("area_cache_code", code)
            }
        }
        dialog.show(childFragmentManager, "region", activity)
    }

    override fun initView(parent: View?) {
        view!!.findViewById<TextView>(R.id.bindInputPhone)
            ?.setText(
                MMKVUtil.instance.decodePrimitive("PhoneBindInputFragment_title", String::class.java) as? String
                    ?: resources.getString(R.string.input_your_phone_number)
            )

        val regionCountry = MMKVUtil.instance.decodePrimitive("area_cache_country", String::class.java)
        val regionCode = MMKVUtil.instance.decodePrimitive("area_cache_code", String::class.java)
        // Both cached values must exist; otherwise the locale country is used with an empty code,
        // which the list loop below fills in.
        if (regionCountry != null && regionCode != null) {
            country = regionCountry.toString()
            code = regionCode.toString()
        } else {
            val locale = MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication<android.app.Application>())
            country = locale.country
            code = ""
        }

        val cityList = resources.getStringArray(R.array.cities_data)
        // Only the first character of the first entry decides whether the whole list is treated as
        // Chinese.
        val isChinese = StringUtil.isChinese(cityList[0][0])
        //判断数组不是汉字，则需要排序
        var mData: Array<String> = cityList
        // Chinese entries keep their resource order, while others are sorted by natural String
        // order so same-letter entries sit together.
        if (!isChinese) {
            mData = cityList.sortedArray()
        }
        var pinyin = ""
        mData.forEach {
            //获取索引号  这里如果是中文取第一个即可。有可能是英文的时候不能使用
            val head: String = try {
                if (isChinese) {
                    //获取当前数据的拼音首字母
                    Character.toUpperCase(ChineseUtil.getPinYinHeadChar(it)[0]).toString()
                } else {
                    Character.toUpperCase(it[0]).toString()
                }
            } catch (e: Exception) {
                // A failed initial lookup yields "unknow", which never starts a header, so that
                // entry stays under the previous letter group.
                e.printStackTrace()
                //特殊情况做出拦截
                "unknow"
            }
            // A header is added only when the letter changes; for "Aa", "Ab", "Ba" the list
            // becomes header A, Aa, Ab, header B, Ba.
            if (pinyin != head && head != "unknow") {
                pinyin = head
                //设置为多布局
                multiArray.add(MultiItemEntity(1, pinyin))
            }
            val entity = MultiItemEntity(0, it)
            multiArray.add(entity)

            // Without a cached code, look up the dialling code of the current country
            if (country.isNotBlank() && code.isBlank()) {
                // The contains check is a quick filter; the exact compare below rejects longer
                // names, since ",BC" is found in "X,BCD+1" but "BCD" differs from "BC".
                if (it.contains(",$country")) {
                    val tempCountry = it.substring(it.indexOf(",") + 1, it.indexOf("+"))
                    if (country == tempCountry) {
                        code = it.substring(it.indexOf("+"), it.length)
                    }
                }
            }
        }

        view!!.findViewById<TextView>(R.id.regionTv).text =
            "$country $code"
        view!!.findViewById<ImageView>(R.id.flagIv)
            .with(StringUtil.getCountryFlag(country))
        view!!.findViewById<EditText>(R.id.phoneEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Clear icon, clear text and submit button all follow the same rule: active
                    // only when the field has text.
                    val clearVisibility = if (s != null && s.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    view!!.findViewById<TouchDownImageView>(R.id.clearPhoneIv)?.visibility = clearVisibility
                    view!!.findViewById<TextView>(R.id.clearPhoneTv)?.visibility = clearVisibility
                    view!!.findViewById<TouchDownTextView>(R.id.submitTv)?.isEnabled =
                        s != null && s.isNotEmpty()
                }

            })
        view!!.findViewById<TouchDownImageView>(R.id.clearPhoneIv).setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides the clear controls and
            // disables submit.
            view!!.findViewById<EditText>(R.id.phoneEt)?.setText("")
        }
        view!!.findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
            checkPhone()
        }

        view!!.findViewById<ConstraintLayout>(R.id.regionLay)?.setOnClickListener {
            showRegionSelectDialog()
        }
        //点击其它位置关闭键盘
        view!!.findViewById<ConstraintLayout>(R.id.body).setOnClickListener {
            ViewUtil.closeInputWindow(activity)
        }
    }

    /**
     * Left empty because initView performs all setup, including building the region list.
     */
    override fun initData() {

    }
}
