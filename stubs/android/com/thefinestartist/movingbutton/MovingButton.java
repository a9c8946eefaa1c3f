/*
 * Stand-in for the MovingButton widget library, which is not served here: a button that the user
 * drags. Each touch event is reported with its MotionEvent action and the side the button has been
 * dragged to (ORIGIN until it moved past a quarter of its size).
 */
package com.thefinestartist.movingbutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import com.thefinestartist.movingbutton.enums.ButtonPosition;

public class MovingButton extends Button {

    public interface OnPositionChangedListener {
        void onPositionChanged(int action, ButtonPosition position);
    }

    private OnPositionChangedListener listener;
    private float downX, downY;

    public MovingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        ButtonPosition position = positionOf(event.getRawX() - downX, event.getRawY() - downY);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(event.getRawX() - downX);
            setTranslationY(event.getRawY() - downY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setTranslationX(0);
            setTranslationY(0);
        }
        if (listener != null) listener.onPositionChanged(event.getActionMasked(), position);
        return true;
    }

    private ButtonPosition positionOf(float dx, float dy) {
        float threshold = Math.max(getHeight(), 40) / 4f;
        if (Math.abs(dx) < threshold && Math.abs(dy) < threshold) return ButtonPosition.ORIGIN;
        if (Math.abs(dy) >= Math.abs(dx)) return dy < 0 ? ButtonPosition.UP : ButtonPosition.DOWN;
        return dx < 0 ? ButtonPosition.LEFT : ButtonPosition.RIGHT;
    }
}
