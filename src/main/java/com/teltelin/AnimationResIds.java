/*
 * Holds animation resource ids from the generated R class as static fields, so code reaches them
 * through this one holder.
 */
package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class AnimationResIds {

    public static final int ENTER_ANIM = R.anim.enter_anim;
    public static final int EXIT_ANIM = R.anim.exit_anim;
    public static final int activity_enter = R.anim.activity_enter;
    public static final int activity_exit = R.anim.activity_exit;
    public static final int callRateIn = R.anim.call_rate_in;
    public static final int keypad_slide_in = R.anim.keypad_slide_in;
    public static final int keypad_slide_out = R.anim.keypad_slide_out;
    public static final int rotate = R.anim.rotate;

    /**
     * Private, since only the static ids are used and no instance is ever made.
     */
    private AnimationResIds() {
    }
}
