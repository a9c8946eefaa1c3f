/*
 * Plays a zoom-in on the logo and, when it ends, routes by the saved login flag. A signed-in user
 * goes straight to car selection and the splash closes. Otherwise the login panel is shown with a
 * diagonal enter animation. That panel offers sign-in, which opens SigninActivity and closes the
 * splash, and sign-up, which opens an external web form.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.MyAnimations
import com.brareto.sa.Uitls.MyUtils

class SplashActivity : ParentActivity()  {
    override fun initializeComponents() {
        MyUtils.setStatusBarTrans(window)

        val anim_zoom_in= AnimationUtils.loadAnimation(mContext,R.anim.zoom_in)
        findViewById<ImageView>(R.id.image_logo).startAnimation(anim_zoom_in)

        anim_zoom_in.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            // The choice is made only after the animation ends, so the logo plays in full before
            // either path runs; no timer is involved.
            override fun onAnimationEnd(p0: Animation?) {
                Log.e("logout",mSharedPrefManager.loginStatus.toString())
                if (mSharedPrefManager.loginStatus){
                    val intent = Intent(mContext, ChooseCarActivity::class.java)
                    startActivity(intent)
                    MyAnimations.animateSlideUp(mContext!!)
                    // finish removes the splash so Back from car selection does not come back to
                    // it.
                    finish()
                }else{
                    MyAnimations.openViewWithAnimation(
                        mContext, findViewById<LinearLayout>(R.id.layout_login), R.anim.animate_diagonal_right_enter);
                }

              }

            override fun onAnimationStart(p0: Animation?) {

            }

        })

        findViewById<Button>(R.id.butt_sigIn).setOnClickListener {
            val intent = Intent(mContext, SigninActivity::class.java)
            startActivity(intent)
            MyAnimations.animateSlideUp(mContext!!)
            finish()
        }

        findViewById<Button>(R.id.butt_sigUp).setOnClickListener {
            // Sign-up happens in the browser via CommonUtil.goToWebsite; the splash is not
            // finished, so the user can return and sign in.
            CommonUtil.goToWebsite(mContext, "https://cp.app.example/captainSignupForm")

        }
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_splash
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return false
    }
}
