/*
 * Draws a touch ripple for a host view: a tinted overlay over the whole view plus a growing circle
 * centred on the touch point. handleTouch turns touch events into startRipple on press, and into
 * exitRipple on release, cancel or leaving the bounds. ObjectAnimators then drive setRadius and
 * setAlpha by reflection, and each of those calls invalidates the view so the host's draw pass
 * calls draw. The pressed, enterAnimating and exitAnimating flags are shared across these steps
 * and decide whether anything is painted. setSize must be called before a touch, because maxRadius
 * starts at zero.
 */
package com.selvolio.chainup.contract.material;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.selvolio.chainup.common.ColorUtils;

class RippleEffect {

    private int overlayColor; // 背景颜色
    private int paintColor; // 波纹的颜色
    /**
     * The fade animator starts from this value, and both colors are reset to it once the fade
     * ends.
     */
    private static final int TRANSPARENT_ALPHA = 33; // 透明度

    private int width;
    private int height;
    private float radius;
    /**
     * Half the view's diagonal, set in setSize; the circle grows toward it from the touch point.
     */
    private float maxRadius;
    private float centerX;
    private float centerY;
    private boolean animating;
    private boolean enterAnimating;
    private boolean exitAnimating;
    private RippleListener listener;

    private View view; // 记录绑定的view的引用
    /**
     * Platform edge slop in pixels, used as the starting radius of each press ripple.
     */
    private int edgeSlop;
    private boolean pressed;
    private Paint paint;
    /**
     * Passed to ColorUtils.withAlpha as the base value for both the overlay and the ripple color.
     */
    private int mode; // 波纹的模式
    private ObjectAnimator animator;
    /**
     * Listener for the press animation; onAnimationEnd also runs when exitRipple cancels this
     * animator, because ObjectAnimator.cancel ends the animation, so enterAnimating is cleared
     * before the exit animation starts.
     */
    private Animator.AnimatorListener enterEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            enterAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //动画完成就隐藏
            animating = false;
            enterAnimating = false;
            // Redraw so draw sees the cleared flags and stops painting if no other flag is set.
            view.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * When true at the end of the fade, fadeOut reports onRippleEnd to the listener once and
     * clears the flag.
     */
    private boolean pendingRelease;
    private boolean pendingCancel;
    /**
     * Listener for the release animation; exitAnimating, set on start, makes exitRipple ignore
     * further release events until this animation ends.
     */
    private Animator.AnimatorListener exitEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            exitAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //动画完成就隐藏
            animating = false;
            exitAnimating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public RippleEffect(Context context, View view, RippleListener listener, int mode) {
        this.view = view;
        this.listener = listener;
        // The view must already be assigned here, because building the colors calls
        // view.invalidate and may call setWillNotDraw.
        setRippleStyle(mode);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    private void cancelAnimator() {
        if (animator != null) animator.cancel();
    }

    // 手指松开或者移出按钮会调用此方法
    private void exitRipple() {
        // pressed is cleared before the early return, so once the animation flags drop, draw stops
        // painting.
        pressed = false;
        if (exitAnimating) {
            return;
        }
        cancelAnimator();
        // Clamp the radius to at least a tenth of maxRadius so a quick tap still expands from a
        // visible circle.
        radius = Math.max(radius, maxRadius * 0.1f);
        // Time scales with the distance left: maxRadius 100 and radius 40 give 300 * 60 / 100 =
        // 180 ms. A radius already at maxRadius gives 0, so neither the grow animation nor the
        // fade runs.
        int duration = (int) (300 * (maxRadius - radius) / maxRadius);
        if (duration > 0) {
            animator = ObjectAnimator.ofFloat(this, "radius", radius, maxRadius);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addListener(exitEndListener);
            animator.start();
        }

        // 背景颜色逐渐消失
        if (duration > 0) {
            fadeOut();
        }

        view.invalidate();
    }

    // 生成遮罩层的颜色
    private int overlayColorFor(int mode, int alpha) {
        // The overlay and ripple helpers take the same inputs, so both colors currently come out
        // the same.
        return ColorUtils.withAlpha(mode, alpha);
    }

    // 生成波纹的颜色
    private int paintColorFor(int mode, int alpha) {
        return ColorUtils.withAlpha(mode, alpha);
    }

    // 手指在屏幕上滑动会调用此方法
    private void onMove(float x, float y) {
    }

    // 更新画笔颜色
    private void updatePaint() {
        if (paint == null) {
            paint = new Paint();
        }
        // One Paint is reused and only its color changes, so draw allocates nothing.
        paint.setColor(paintColor);
    }

    private void updateColors(int alpha) {
        overlayColor = overlayColorFor(mode, alpha);
        paintColor = paintColorFor(mode, alpha);
        updatePaint();

        if (view instanceof ViewGroup) {
            // ViewGroup 默认不调用 onDraw，需要开启绘制
            view.setWillNotDraw(false);
        }
        view.invalidate();
    }

    private void setRippleStyle(int newMode) {
        // Colors are built on first use and rebuilt only when the mode actually changes.
        if (mode != newMode || paint == null) {
            mode = newMode;
            updateColors(TRANSPARENT_ALPHA);
        }
    }

    // 颜色淡出的动画
    private void fadeOut() {
        // Animates the "alpha" property through setAlpha(int), rebuilding both colors on every
        // frame from TRANSPARENT_ALPHA down to 0 over 300 ms.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofInt(this, "alpha", TRANSPARENT_ALPHA
                , 0);
        fadeAnimator.setDuration(300);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reuses enterAnimating so draw keeps painting while the overlay fades.
                enterAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                enterAnimating = false;
                // Restore the full tint so the next press starts from TRANSPARENT_ALPHA rather
                // than the faded 0.
                updateColors(TRANSPARENT_ALPHA);

                // Pending notifications fire here, after the fade, so the listener hears of the
                // end only once the visual has finished.
                if (pendingRelease) {
                    if (listener != null) listener.onRippleEnd();
                    pendingRelease = false;
                }

                if (pendingCancel) {
                    if (listener != null) listener.onRippleCancel();
                    pendingCancel = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.start();
    }

    // 用户点击时，view会调用此方法
    private void startRipple(MotionEvent event) {
        // The centre is in the view's own coordinates, as MotionEvent.getX and getY report them.
        centerX = event.getX();
        centerY = event.getY();
        // Grows from edgeSlop to maxRadius over 1200 ms; a release normally cuts this short
        // through exitRipple.
        animator = ObjectAnimator.ofFloat(this, "radius", edgeSlop, maxRadius);
        animator.setDuration(1200);
        animator.setInterpolator(interpolator);
        animator.addListener(enterEndListener);
        animator.start();
    }

    public void draw(Canvas canvas) {
        // Nothing is painted between ripples. The overlay fills the whole canvas, then the circle
        // is drawn over it with the shared paint.
        if (pressed || enterAnimating || exitAnimating) {
            canvas.drawColor(overlayColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Integer division runs before sqrt: width 200 and height 100 give 10000 + 2500 = 12500,
        // so maxRadius is about 111.8, half the diagonal.
        maxRadius = (float) Math.sqrt(width * width / 4 + height * height / 4);
    }

    // The radius and fade animators set these two properties.
    public void setRadius(float radius) {
        this.radius = radius;
        view.invalidate();
    }

    public void setAlpha(int alpha) {
        // Called on every frame by fadeOut; each call rebuilds both colors, updates the paint and
        // invalidates the view.
        updateColors(alpha);
    }


    // 处理触摸事件，驱动波纹动画
    public boolean handleTouch(MotionEvent event, boolean processed) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                // A new press while the enter animation is still running keeps the existing circle
                // and centre instead of restarting.
                if (!enterAnimating) {
                    startRipple(event);
                }

                // A press always makes this return true; every other action returns the caller's
                // value unchanged.
                if (!processed) {
                    processed = true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                exitRipple();
                break;
            }

            case MotionEvent.ACTION_UP: {
                exitRipple();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 手指移出区域时收起波纹
                float x = event.getX();
                float y = event.getY();
                // The bounds come from setSize; a finger outside 0..width or 0..height ends the
                // ripple as if released.
                if (x < 0 || x > width || y < 0 || y > height) {
                    exitRipple();
                    break;
                }

                onMove(x, y);
                break;
            }
        }
        return processed;
    }

    /**
     * Callbacks invoked from fadeOut's end handler when a release or cancel is pending.
     */
    public interface RippleListener {
        void onRippleEnd();

        void onRippleCancel();
    }
}
