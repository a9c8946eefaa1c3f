/*
 * Stand-in for the MovingButton widget library, which is not served here.
 */
package com.thefinestartist.movingbutton.enums;

public enum ButtonPosition {
    ORIGIN, UP, DOWN, LEFT, RIGHT
}
