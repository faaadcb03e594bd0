/*
 * Builds an on/off switch inside a given RelativeLayout and keeps its look in step with one
 * boolean. The constructor inflates the layout, places the sliding view without animation and
 * paints the labels. Each tap on the controller goes through toggle, which flips the flag,
 * recolors the labels, animates the sliding view to its new end and then notifies the listener
 * with the new value.
 */
package app.editor.feature;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;

/**
 * Two-state switch. motionOn is the only state; the label colors and the sliding view's position
 * are both derived from it.
 */
public class MotionFeature extends BaseFeature {
    public boolean motionOn;
    public View rootView;
    /**
     * Kept so the next toggle can cancel a slide still in progress; it is null before the first
     * toggle.
     */
    public ObjectAnimator toggleAnimator;

    public static interface OnToggleListener {
        void onMotionToggled(boolean isOn);
    }

    public OnToggleListener listener = null;

    public MotionFeature(RelativeLayout parentLayout, boolean isOn, OnToggleListener listener) {
        // 1. 初始化
        this.motionOn = isOn;
        this.listener = listener;

        // 2. 创建并加入视图
        // $ LayoutInflater对象可以读取res/layout目录下的xml布局文件，并将其实例化为一个View对象
        rootView = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.motion_feature_view, parentLayout, false);
        // Inflated with attachToRoot false so layout params are produced from the parent, then
        // added here by hand.
        parentLayout.addView(rootView);

        // 3. 设置监听
        rootView.findViewById(R.id.motion_on_off_controller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // 4. 初始化待滑动视图
        updateTextColors();
        View motionMovingView = rootView.findViewById(R.id.motion_moving_view);
        // Places the view with no animation: on puts it at x 0, off at its layout width, so a
        // width of 60 px puts it at x 60. The layout must give the view an exact width, since
        // MATCH_PARENT or WRAP_CONTENT are the constants -1 and -2.
        motionMovingView.setX(isOn ? 0 : motionMovingView.getLayoutParams().width);
        // $ Android 的 View 类中有一个 getX() 方法，用于获取View在其父容器中的x坐标。这个x坐标指的是View的左边缘到其父容器左边缘的距离，通常表现为一个浮点数，表示像素单位。
        // @ View 类有一个 getLayoutParams() 方法，用于获取当前View的布局参数。它返回一个 ViewGroup.LayoutParams 或其子类（如 RelativeLayout.LayoutParams）对象，该对象包含了控件在布局中的位置和大小信息。
        // @ ViewGroup.LayoutParams 类有两个成员变量，分别为 width 和 height，它们代表控件在其父容器中的宽度和高度。控件的宽度和高度可以是具体数值、WRAP_CONTENT（随内容调整大小）、MATCH_PARENT（填满其父容器）中的一种。
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 切换状态
     */
    public void toggle() {
        // 1. 状态取反
        motionOn = !motionOn;

        // 2. 改变文字颜色
        updateTextColors();

        // 3. 更改位置
        if (toggleAnimator != null) {
            toggleAnimator.cancel();
            // $ ObjectAnimator类是Android动画框架中的一个类，它提供了一种方式来动画化对象的某个字段值。这个类允许你改变对象的字段值或属性，并且这种改变是通过时间来控制的
            // 1. 当你调用 ObjectAnimator.ofFloat 或 ObjectAnimator.ofObject 等方法来创建动画实例时，动画会被立即准备好，但不会自动开始。需要显式调用动画实例的 .start() 方法来启动动画。
            // 2. 动画可以自定义动画时长、插值器（如线性插值、减速插值、加速插值等）、监听器（如动画开始、结束、重复时的回调）。
            toggleAnimator = null;
        }
        if (rootView != null) {
            View motionMovingView = rootView.findViewById(R.id.motion_moving_view);
            // The start value is read from the view's current x, so a slide cancelled midway
            // carries on from where it stopped instead of jumping back.
            toggleAnimator = ObjectAnimator.ofFloat(motionMovingView, "translationX", motionMovingView.getX(), motionOn ? 0 : motionMovingView.getLayoutParams().width);
            // $ motionMovingView.getX() 代表动画的起始坐标
            // $ motionOn ? 0 : motionMovingView.getLayoutParams().width 代表动画的终点坐标
            // ? 动画结束后, View的位置保持在终点处, 即translationX属性为动画结束时的值
            // ! rootView不是需要移动的目标View, 所以动画结束后, rootView的位置不会改变

            toggleAnimator.setInterpolator(new DecelerateInterpolator()); // ~ 插值器为DecelerateInterpolator，这是一种开始时快，然后逐渐减慢的插值器
            toggleAnimator.setDuration(200); // ~ 动画持续时间为200毫秒
            toggleAnimator.start();
        }

        // 4. 监听回调
        if (listener != null) {
            // Called after the flag, colors and animation are set, so the listener sees the new
            // state.
            listener.onMotionToggled(motionOn);
        }
    }

    /**
     * The label for the current state gets text_color_general and the other gets text_color_soft;
     * nothing happens while rootView is null.
     */
    public final void updateTextColors() {
        if (rootView != null) {
            TextView onTextView = rootView.findViewById(R.id.motion_on_text);
            TextView offTextView = rootView.findViewById(R.id.motion_off_text);
            int textColor = offTextView.getContext().getResources().getColor(R.color.text_color_general);
            int textColorSoft = offTextView.getContext().getResources().getColor(R.color.text_color_soft);
            if (motionOn) {
                onTextView.setTextColor(textColor);
                offTextView.setTextColor(textColorSoft);
            } else {
                onTextView.setTextColor(textColorSoft);
                offTextView.setTextColor(textColor);
            }
        }
    }
}
