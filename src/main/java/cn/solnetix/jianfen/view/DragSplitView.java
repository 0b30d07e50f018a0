/*
 * Splits a vertical LinearLayout into a top pane, a draggable divider and a bottom pane, taken
 * from the first three children after inflation. onInterceptTouchEvent takes any event whose
 * screen Y lies on the divider away from the children. onTouchEvent then records the Y of the down
 * and, on each move, passes the change to resizeViews, which gives the top pane that many pixels
 * and takes them from the bottom pane. Both panes get fixed heights, and a move that would push
 * either pane below its minimum is not applied.
 */
package cn.solnetix.jianfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可上下拖动的分屏控件
 * 使用方法：在XML布局中添加该控件，并确保第二个子View是可拖动的分隔线
 * <DragSplitView
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent"
 *     android:orientation="vertical">
 *
 *     <!-- 上半部分 -->
 *     <View
 *         android:layout_width="match_parent"
 *         android:layout_height="0dp"
 *         android:layout_weight="1" />
 *
 *     <!-- 可拖动的分隔线 -->
 *     <View
 *         android:id="@+id/dragline"
 *         android:layout_width="match_parent"
 *         android:layout_height="5dp"
 *         android:background="@color/black" />
 *
 *     <!-- 下半部分 -->
 *     <View
 *         android:layout_width="match_parent"
 *         android:layout_height="0dp"
 *         android:layout_weight="1" />
 * </DragSplitView>
 *
 * 注意：只有中间的分隔线（第二个子View）是可拖动的，其他部分不会响应拖动事件
 */
public class DragSplitView extends LinearLayout {

    /**
     * Minimums are checked only when a drag step is applied, so changing them does not resize
     * panes that are already laid out.
     */
    private int minTopHeight = 200; // 上半部分最小高度
    private int minBottomHeight = 200; // 下半部分最小高度

    private View topView; // 上半部分
    private View dividerView; // 分隔线（可拖动）
    private View bottomView; // 下半部分

    private int lastY; // 上次触摸的Y坐标
    private boolean isDragging = false; // 是否正在拖动

    public DragSplitView(Context context) {
        super(context);
        init();
    }

    public DragSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 设置为垂直方向的LinearLayout
        setOrientation(VERTICAL);

        // 设置焦点，以便可以接收触摸事件
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFinishInflate() {
        // The three pane fields are set only here, so with fewer than three inflated children they
        // stay null and the view behaves as a plain LinearLayout.
        super.onFinishInflate();

        // 确保有足够的子View
        if (getChildCount() >= 3) {
            // 第一个子View为上半部分
            topView = getChildAt(0);
            // 第二个子View为分隔线
            dividerView = getChildAt(1);
            // 第三个子View为下半部分
            bottomView = getChildAt(2);

        }
    }

    /**
     * Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 只处理分隔线区域的触摸事件
        if (dividerView != null && isTouchOnDivider(ev)) {
            // 拦截事件，不让子控件处理
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dividerView == null) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录触摸开始位置
                lastY = (int) event.getY();
                // 请求父控件不要拦截触摸事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Only a down on the divider starts a drag, not one on a child that did not
                // consume it.
                isDragging = isTouchOnDivider(event);
                // Returning true keeps the rest of the gesture coming to this view whether or not
                // a drag started.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    int currentY = (int) event.getY();
                    // Uses local Y truncated to int; e.g. lastY 400 and a move to 430 give deltaY
                    // 30, which adds 30 px to the top pane and removes 30 px from the bottom pane.
                    int deltaY = currentY - lastY;
                    resizeViews(deltaY);
                    // lastY advances even when resizeViews rejected the step, so motion made past
                    // a minimum is not replayed later.
                    lastY = currentY;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // 请求父控件可以拦截触摸事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 调整上下两部分的大小
     * @param deltaY Y方向的移动距离
     */
    private void resizeViews(int deltaY) {
        if (topView == null || bottomView == null) return;

        // 获取当前高度
        int topHeight = topView.getHeight();
        int bottomHeight = bottomView.getHeight();

        // 计算新的高度
        int newTopHeight = topHeight + deltaY;
        // The sum of the two heights is preserved; e.g. top 500, bottom 300 and deltaY -350 give
        // 150 and 650, which fails minTopHeight 200, so nothing changes instead of stopping at the
        // limit.
        int newBottomHeight = bottomHeight - deltaY;

        // 检查是否超出最小高度限制
        if (newTopHeight >= minTopHeight && newBottomHeight >= minBottomHeight) {
            // 更新布局参数
            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();

            topParams.height = newTopHeight;
            bottomParams.height = newBottomHeight;

            // setLayoutParams requests a relayout with the new fixed heights.
            topView.setLayoutParams(topParams);
            bottomView.setLayoutParams(bottomParams);

            // 重绘
            invalidate();
        }
    }

    /**
     * 设置上半部分最小高度
     * @param minHeight 最小高度（像素）
     */
    public void setMinTopHeight(int minHeight) {
        this.minTopHeight = minHeight;
    }

    /**
     * 设置下半部分最小高度
     * @param minHeight 最小高度（像素）
     */
    public void setMinBottomHeight(int minHeight) {
        this.minBottomHeight = minHeight;
    }

    /**
     * 判断触摸事件是否发生在分隔线上
     * @param event 触摸事件
     * @return 是否在分隔线上
     */
    private boolean isTouchOnDivider(MotionEvent event) {
        if (dividerView == null) {
            return false;
        }

        // 获取分隔线的位置和大小
        int[] location = new int[2];
        // Screen coordinates are compared with getRawY, so the test does not depend on where this
        // layout sits inside its parents; both edges are inclusive.
        dividerView.getLocationOnScreen(location);

        int dividerTop = location[1];
        int dividerBottom = dividerTop + dividerView.getHeight();

        // 获取触摸事件的Y坐标
        int touchY = (int) event.getRawY();

        // 检查触摸是否在分隔线范围内
        return touchY >= dividerTop && touchY <= dividerBottom;

    }
}
