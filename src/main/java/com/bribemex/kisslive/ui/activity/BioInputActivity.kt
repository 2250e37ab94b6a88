/*
 * Lets the user edit a bio of at most 120 characters and hands it back to the calling activity.
 * initData fills the field from the "bio" extra, initView wires the back, save and live
 * character-count handlers, and save reports a behavior event before validating. Text over the
 * limit triggers a toast and the screen stays open; otherwise the text goes back under "bio" with
 * RESULT_OK.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.toast

import kotlinx.android.synthetic.main.activity_bio_input.*

@Layout(R.layout.activity_bio_input)
class BioInputActivity : BaseActivity() {

    private val maxLength = 120

    override fun initData() {
        et?.setText(intent?.getStringExtra("bio") ?: "")
        // Puts the cursor after the last character; a missing or empty extra gives position 0.
        et?.setSelection(et?.text?.length ?: 0)
    }

    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()

        //返回
        backIv?.setOnClickListener {
            finish()
        }

        //保存
        saveTv?.setOnClickListener {
            save()
        }

        //输入
        et?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // For example, 37 characters shows "37/120".
                amountTv?.text = "${s?.length ?: 0}/${maxLength}"
            }
        })
    }

    /**
     * 保存签名
     */
    private fun save() {
        AppApi.uploadBehavior("编辑资料", null, "点击", "保存签名")
        val text = et?.text ?: return

        KeyboardUtils.hideKeyboard(et)

        // The length is checked only here on save, so the field can hold more than 120 characters
        // while the user edits.
        if (text.length > maxLength) {
            toast(resources?.getString(R.string.input_is_too_long))
            return
        }
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("bio", text?.toString())
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }
}
