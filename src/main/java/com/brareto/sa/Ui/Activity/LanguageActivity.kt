/*
 * Lets the user switch the app between English and Arabic. Picking a radio button stores the
 * language code in mLanguagePrefManager, applies it with CommonUtil.setConfig, clears the whole
 * task and starts MainActivity again, so every screen is rebuilt under the new language. The
 * stored code is also what requests such as those in ChooseCarActivity send as their language.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations

class LanguageActivity : ParentActivity() {


    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)
    }
    override fun initializeComponents() {

        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.language)

        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            onBackPressed()
            MyAnimations.animateSlideLeft(mContext)
        }

        // Fires only when the checked button changes, so tapping the language that is already
        // checked does nothing. Any id other than the two radio buttons is ignored.
        findViewById<RadioGroup>(R.id.group_lang).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = findViewById<RadioButton>(checkedId)
            if (radioButton == findViewById<RadioButton>(R.id.radio_en)) {// English
                mLanguagePrefManager.appLanguage="en"
                // Clearing the task before the restart means no activity built under the old
                // language survives.
                finishAffinity()
                CommonUtil.setConfig("en",mContext)
                startActivity(Intent(mContext,MainActivity::class.java))
                MyAnimations.animateCard(mContext)
            }else if (radioButton == findViewById<RadioButton>(R.id.radio_ar)) {// Arabic
                finishAffinity()
                mLanguagePrefManager.appLanguage="ar"
                CommonUtil.setConfig("ar",mContext)
                startActivity(Intent(mContext,MainActivity::class.java))
                MyAnimations.animateCard(mContext)
            }
        }

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_language
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }
}
