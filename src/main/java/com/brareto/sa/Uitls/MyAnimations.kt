/*
 * Gives helpers for activity transitions and single-view animations as companion-object functions.
 * Each animateX call casts the context to Activity and calls overridePendingTransition with a pair
 * of anim resources. This means it must get an Activity context, or the cast throws
 * ClassCastException, and it belongs right after startActivity or finish. hideViewWithAnimation
 * and openViewWithAnimation load an anim resource, start it on the view, and attach a listener
 * that sets the view's visibility.
 */
package com.brareto.sa.Uitls

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.brareto.sa.R

class MyAnimations {
    companion object {
      public fun  animateInAndOut(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_in_out_enter,R.anim.animate_in_out_exit)
        }

        public fun  animateWindmill(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_windmill_enter,R.anim.animate_windmill_exit)
        }

        public fun  animateDiagonal(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_diagonal_right_enter,R.anim.animate_diagonal_right_exit)
        }

        public fun  animateSplit(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_split_enter,R.anim.animate_split_exit)
        }

        public fun  animateCard(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_card_enter,R.anim.animate_card_exit)
        }

        public fun  animateZoom(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_zoom_enter,R.anim.animate_zoom_exit)
        }

        public fun  animateSwipeLeft(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_swipe_left_enter,R.anim.animate_swipe_left_exit)
        }

        public fun  animateSwipeRight(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_swipe_right_enter,R.anim.animate_swipe_right_exit)
        }

        public fun  animateSlideLeft(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_slide_left_enter,R.anim.animate_slide_left_exit)
        }

        /**
         * Unlike the other helpers, this pair is the slide-in-left and slide-out-right resources
         * rather than a matching enter/exit pair.
         */
        public fun  animateSlideRight(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_slide_in_left,R.anim.animate_slide_out_right)
        }

        public fun  animateSlideDown(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_slide_down_enter,R.anim.animate_slide_down_exit)
        }

        public fun  animateSlideUp(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_slide_up_enter,R.anim.animate_slide_up_exit)
        }

        public fun  animateFade(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.animate_fade_enter,R.anim.animate_fade_exit)
        }

        /**
         * The view stays visible while the animation plays and is hidden only when it ends.
         */
        public fun  hideViewWithAnimation(context: Context,view: View,anim: Int ){

            val animation = AnimationUtils.loadAnimation(context, anim)
            view.startAnimation(animation)
            animation.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }
                override fun onAnimationEnd(a: Animation?) {

                    // GONE, not INVISIBLE, so the view also gives up its layout space.
                    view.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })

        }
        /**
         * The view is made visible as the animation starts, so a view that began as GONE or
         * INVISIBLE is seen while it animates in.
         */
        public fun  openViewWithAnimation(context: Context,view: View,anim: Int ){

            val animation = AnimationUtils.loadAnimation(context, anim)
            view.startAnimation(animation)
            animation.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    view.visibility = View.VISIBLE
                }
                override fun onAnimationEnd(a: Animation?) {

                    // Set again at the end and on repeat, so the view ends up visible whichever
                    // callback fires.
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                    view.visibility=View.VISIBLE
                }
            })

        }
    }
}
