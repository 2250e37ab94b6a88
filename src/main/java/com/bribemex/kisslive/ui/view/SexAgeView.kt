/*
 * Shows a sex code as a background image and an age as text, both in one inflated layout. initView
 * reads the sex and age XML attributes and passes them to setSexAndAge. setSexAndAge calls setSex,
 * which picks the male, female or unknown background, and then setAge, which writes the number
 * into the text view. The String overload turns blank text, or any code other than 1 or 2, into 0
 * before taking the same path.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout

class SexAgeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    var age: Int = 0
        private set
    var sex: Int = 0
        private set
    /**
     * These fields are set again to the same values in initView, before setSexAndAge reads them.
     */
    private var SEX_MALE = 1
    private var SEX_NONE = 0
    private var SEX_FEMALE  = 2
    override fun initView() {
        inflate(context, R.layout.view_sex_age, this)
        SEX_MALE = 1
        SEX_FEMALE = 2
        SEX_NONE = 0
        // Sex defaults to 1 (SEX_MALE) and age to 18.
        val obtainStyledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.SexAndAgeView
        )

        sex = obtainStyledAttributes.getInt(R.styleable.SexAndAgeView_sexAgeSex, 1)
        age = obtainStyledAttributes.getInt(R.styleable.SexAndAgeView_sexAgeAge, 18)
        obtainStyledAttributes.recycle()
        setSexAndAge(sex, age)
    }


    /**
     * A null age becomes 18, and the text shows the stored value in decimal, so 25 becomes "25".
     */
    fun setAge(age: Int?) {
        this.age = age ?: 18
        findViewById<AppCompatTextView>(R.id.tv)?.text = "${this.age}"
    }

    /**
     * The stored value turns null into 0, but the image choice uses the raw argument. Null and any
     * code other than 1 or 2 both get the unknown background, so 7 is stored as 7 and shows the
     * unknown image.
     */
    private fun setSex(sex: Int?) {
        this.sex = sex ?: 0
        findViewById<AppCompatImageView>(R.id.bg)?.setImageResource(when (sex) {
            SEX_MALE -> {
                R.mipmap.ic_sex_age_male_bg
            }
            SEX_FEMALE -> {
                R.mipmap.ic_sex_age_female_bg
            }
            else -> {
                R.mipmap.ic_sex_age_unknow_bg
            }
        })
    }

    fun setSexAndAge(sex: Int?, age: Int?) {
        setSex(sex)
        setAge(age ?: 18)
    }

    /**
     * Null or blank text gives -1, which then falls to 0 like any code other than 1 or 2. For
     * example, "2" stays female and "5" becomes 0. Text that is not an integer makes toInt throw
     * NumberFormatException.
     */
    fun setSexAndAge(sex: String?, age: Int?) {
        val lSex = if (sex.isNullOrBlank()) {
            -1
        } else {
            sex.toInt()
        }
        setSexAndAge(if (lSex == SEX_FEMALE || lSex == SEX_MALE) {
            lSex
        } else {
            SEX_NONE
        }, age ?: 18)
    }


}
