/*
 * Shows an image under a crop rectangle that can be moved or resized by touch, and copies the
 * selected part out as a bitmap. init sets up the paints and posts a task that builds a default
 * rectangle once the view has a size; until then cropRect is null, onDraw draws only the image and
 * touches go to the superclass. On each gesture, onTouchEvent classifies the down point with
 * getTouchArea, then every move either shifts the rectangle through moveCropRect or drags one edge
 * or corner through resizeCropRect, both keeping it inside the view, and redraws. getCroppedBitmap
 * maps the rectangle from view pixels to the drawable's intrinsic pixels and copies that region.
 */
package cn.solnetix.jianfen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可以拖动边缘调整剪切大小的ImageView
 */
public class CropImageView extends AppCompatImageView {

    // 触摸边缘的阈值（像素）
    private static final int TOUCH_THRESHOLD = 50;
    // 边框绘制的线条宽度
    private static final int BORDER_STROKE_WIDTH = 3;

    private Paint cropPaint;       // 用于绘制裁剪区域
    private Paint shadowPaint;     // 用于绘制阴影区域
    private Paint borderPaint;     // 用于绘制边框
    private RectF cropRect;        // 裁剪区域矩形
    private float lastX;           // 上一次触摸的X坐标
    private float lastY;           // 上一次触摸的Y坐标
    private boolean isMoving = false;   // 是否正在移动裁剪区域
    private boolean isResizing = false; // 是否正在调整裁剪区域大小
    /**
     * getTouchArea also returns -1 for a point outside the rectangle and its handle bands;
     * resizeCropRect has no case for -1, so a drag that starts there changes nothing.
     */
    private int touchArea = 0;     // 触摸区域：0-内部，1-左上角，2-右上角，3-左下角，4-右下角，5-上边，6-下边，7-左边，8-右边

    // 手柄圆的半径（像素）
    private static final int HANDLE_RADIUS = 30;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor; calling it again recreates the paints and posts another
     * default-rectangle task.
     */
    public void init() {
        // 确保视图可以获得触摸事件
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setLongClickable(true);

        // 初始化裁剪区域画笔 - 用于清除裁剪区域内的内容
        cropPaint = new Paint();
        cropPaint.setColor(Color.TRANSPARENT);
        cropPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cropPaint.setAntiAlias(true);

        // 初始化阴影区域画笔 - 用于绘制裁剪区域外的阴影
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.parseColor("#80000000")); // 半透明黑色
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);

        // 初始化边框画笔 - 用于绘制裁剪区域边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE); // 边框颜色为白色
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_STROKE_WIDTH);
        borderPaint.setAntiAlias(true);

        // 延迟初始化裁剪区域大小
        post(new Runnable() {
            @Override
            public void run() {
                if (getWidth() > 0 && getHeight() > 0) {
                    // 默认裁剪区域：几乎占满宽度，高度为宽高较小值的一半，垂直居中
                    int size = Math.min(getWidth(), getHeight()) / 2;
                    int left = (getWidth() - size) / 1;
                    int top = (getHeight() - size) / 2;
                    // The rectangle spans x from 10 to width minus 20 and is size tall; e.g. a
                    // 1080x1920 view gives size 540, top 690 and the rectangle (10, 690, 1060,
                    // 1230).
                    cropRect = new RectF(10, top, getWidth() - 20, top + size);
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, then four strips darken everything outside cropRect: the top
        // and bottom strips span the full width, while the side strips only span from cropRect.top
        // to cropRect.bottom, so no area is darkened twice.
        super.onDraw(canvas);

        // 绘制裁剪区域
        if (cropRect != null) {
            // 绘制上方阴影区域
            canvas.drawRect(0, 0, getWidth(), cropRect.top, shadowPaint);
            // 绘制下方阴影区域
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadowPaint);
            // 绘制左侧阴影区域
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadowPaint);
            // 绘制右侧阴影区域
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadowPaint);

            // 绘制边框
            canvas.drawRect(cropRect, borderPaint);

            // 绘制四个角的手柄
            drawHandle(canvas, cropRect.left, cropRect.top);
            drawHandle(canvas, cropRect.right, cropRect.top);
            drawHandle(canvas, cropRect.left, cropRect.bottom);
            drawHandle(canvas, cropRect.right, cropRect.bottom);

            // 绘制边缘中点的手柄
            drawHandle(canvas, (cropRect.left + cropRect.right) / 2, cropRect.top);
            drawHandle(canvas, (cropRect.left + cropRect.right) / 2, cropRect.bottom);
            drawHandle(canvas, cropRect.left, (cropRect.top + cropRect.bottom) / 2);
            drawHandle(canvas, cropRect.right, (cropRect.top + cropRect.bottom) / 2);

            // 绘制网格线
            drawGridLines(canvas);
        }
    }

    /**
     * 绘制裁剪区域的手柄
     * @param canvas 画布
     * @param x 手柄中心X坐标
     * @param y 手柄中心Y坐标
     */
    private void drawHandle(Canvas canvas, float x, float y) {
        // A new Paint is allocated on each call, and onDraw calls this eight times per frame, once
        // per corner and once per edge midpoint; each handle is a white filled circle with a black
        // outline drawn over the same circle.
        Paint handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, HANDLE_RADIUS, handlePaint);

        // 绘制手柄边框
        handlePaint.setColor(Color.BLACK);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(BORDER_STROKE_WIDTH);
        canvas.drawCircle(x, y, HANDLE_RADIUS, handlePaint);
    }

    /**
     * 绘制网格线
     * @param canvas 画布
     */
    private void drawGridLines(Canvas canvas) {
        // Draws two vertical and two horizontal lines that split cropRect into a 3x3 grid; e.g. a
        // rectangle from x 100 to 400 gives dividerSpace 100 and vertical lines at x 200 and 300.
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);

        // 绘制垂直网格线
        float dividerSpace = cropRect.width() / 3;
        canvas.drawLine(cropRect.left + dividerSpace, cropRect.top, cropRect.left + dividerSpace, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.right - dividerSpace, cropRect.top, cropRect.right - dividerSpace, cropRect.bottom, gridPaint);

        // 绘制水平网格线
        dividerSpace = cropRect.height() / 3;
        canvas.drawLine(cropRect.left, cropRect.top + dividerSpace, cropRect.right, cropRect.top + dividerSpace, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom - dividerSpace, cropRect.right, cropRect.bottom - dividerSpace, gridPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the posted default rectangle exists there is nothing to drag, so events get the
        // ImageView's normal handling.
        if (cropRect == null) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // Returning true on down is what makes the framework deliver the following move and up
            // events to this view.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;

                // 确定触摸区域
                touchArea = getTouchArea(x, y);

                // 如果触摸在裁剪区域内部，可以移动；否则进入调整大小状态
                isMoving = touchArea == 0;
                // Exactly one flag is set on each down, and the area code stays fixed for the
                // whole gesture, so a drag that starts on a corner keeps resizing that corner even
                // after the finger leaves it.
                isResizing = touchArea != 0;

                // 请求父控件不要拦截触摸事件
                if (getParent() != null) {
                    // Keeps an enclosing scrolling parent from taking over the gesture while the
                    // rectangle is dragged; this is released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event, and lastX and lastY advance even
                // when clamping absorbed part of the motion, so after a clamp the edge no longer
                // stays under the finger.
                float deltaX = x - lastX;
                float deltaY = y - lastY;

                if (isMoving) {
                    // 移动裁剪区域
                    moveCropRect(deltaX, deltaY);
                } else if (isResizing) {
                    // 调整裁剪区域大小
                    resizeCropRect(deltaX, deltaY, touchArea);
                }

                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                isResizing = false;

                // 请求父控件可以拦截触摸事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                invalidate();
                return true;
        }

        // Other actions, such as a second finger going down, fall through to the ImageView.
        return super.onTouchEvent(event);
    }

    /**
     * 根据触摸坐标确定触摸区域
     * @param x 触摸X坐标
     * @param y 触摸Y坐标
     * @return 触摸区域代码
     */
    private int getTouchArea(float x, float y) {
        // 检查四个角
        if (Math.abs(x - cropRect.left) < TOUCH_THRESHOLD && Math.abs(y - cropRect.top) < TOUCH_THRESHOLD) {
            // Corners are tested before edges, so a point within 50 px of a corner on both axes
            // counts as that corner; e.g. with left 100 and top 200, the point (120, 230) returns
            // 1.
            return 1; // 左上角
        }
        if (Math.abs(x - cropRect.right) < TOUCH_THRESHOLD && Math.abs(y - cropRect.top) < TOUCH_THRESHOLD) {
            return 2; // 右上角
        }
        if (Math.abs(x - cropRect.left) < TOUCH_THRESHOLD && Math.abs(y - cropRect.bottom) < TOUCH_THRESHOLD) {
            return 3; // 左下角
        }
        if (Math.abs(x - cropRect.right) < TOUCH_THRESHOLD && Math.abs(y - cropRect.bottom) < TOUCH_THRESHOLD) {
            return 4; // 右下角
        }

        // 检查四条边
        if (Math.abs(y - cropRect.top) < TOUCH_THRESHOLD && x > cropRect.left + TOUCH_THRESHOLD && x < cropRect.right - TOUCH_THRESHOLD) {
            // Edge bands stop TOUCH_THRESHOLD short of each corner so they do not overlap the
            // corner squares; on a rectangle 100 px wide or narrower the top and bottom bands are
            // empty.
            return 5; // 上边
        }
        if (Math.abs(y - cropRect.bottom) < TOUCH_THRESHOLD && x > cropRect.left + TOUCH_THRESHOLD && x < cropRect.right - TOUCH_THRESHOLD) {
            return 6; // 下边
        }
        if (Math.abs(x - cropRect.left) < TOUCH_THRESHOLD && y > cropRect.top + TOUCH_THRESHOLD && y < cropRect.bottom - TOUCH_THRESHOLD) {
            return 7; // 左边
        }
        if (Math.abs(x - cropRect.right) < TOUCH_THRESHOLD && y > cropRect.top + TOUCH_THRESHOLD && y < cropRect.bottom - TOUCH_THRESHOLD) {
            return 8; // 右边
        }

        // 检查是否在裁剪区域内部
        if (cropRect.contains(x, y)) {
            // Interior points that are not within TOUCH_THRESHOLD of an edge or corner move the
            // whole rectangle.
            return 0; // 内部
        }

        return -1; // 不在裁剪区域内
    }

    /**
     * 移动裁剪区域
     * @param deltaX X方向移动距离
     * @param deltaY Y方向移动距离
     */
    private void moveCropRect(float deltaX, float deltaY) {
        // 计算新的位置
        cropRect.offset(deltaX, deltaY);

        // 确保裁剪区域不超出视图边界
        if (cropRect.left < 0) {
            // Each overshoot is undone by offsetting back, which keeps the size unchanged; e.g. a
            // left of -15 after a move is shifted by +15 so left becomes 0.
            cropRect.offset(-cropRect.left, 0);
        }
        if (cropRect.top < 0) {
            cropRect.offset(0, -cropRect.top);
        }
        if (cropRect.right > getWidth()) {
            cropRect.offset(getWidth() - cropRect.right, 0);
        }
        if (cropRect.bottom > getHeight()) {
            cropRect.offset(0, getHeight() - cropRect.bottom);
        }
    }

    /**
     * 调整裁剪区域大小
     * @param deltaX X方向移动距离
     * @param deltaY Y方向移动距离
     * @param area 触摸区域
     */
    private void resizeCropRect(float deltaX, float deltaY, int area) {
        // 根据触摸区域调整裁剪框大小
        switch (area) {
            case 1: // 左上角
                // Left and top are clamped between 0 and the opposite edge minus TOUCH_THRESHOLD,
                // so the rectangle never shrinks below 50 px; e.g. right 300, left 260 and deltaX
                // +30 give min(290, 250) = 250.
                cropRect.left = Math.max(0, Math.min(cropRect.left + deltaX, cropRect.right - TOUCH_THRESHOLD));
                cropRect.top = Math.max(0, Math.min(cropRect.top + deltaY, cropRect.bottom - TOUCH_THRESHOLD));
                break;
            case 2: // 右上角
                // Right and bottom are bounded above by getWidth and getHeight and below by the
                // opposite edge plus TOUCH_THRESHOLD.
                cropRect.right = Math.max(cropRect.left + TOUCH_THRESHOLD, Math.min(cropRect.right + deltaX, getWidth()));
                cropRect.top = Math.max(0, Math.min(cropRect.top + deltaY, cropRect.bottom - TOUCH_THRESHOLD));
                break;
            case 3: // 左下角
                cropRect.left = Math.max(0, Math.min(cropRect.left + deltaX, cropRect.right - TOUCH_THRESHOLD));
                cropRect.bottom = Math.max(cropRect.top + TOUCH_THRESHOLD, Math.min(cropRect.bottom + deltaY, getHeight()));
                break;
            case 4: // 右下角
                cropRect.right = Math.max(cropRect.left + TOUCH_THRESHOLD, Math.min(cropRect.right + deltaX, getWidth()));
                cropRect.bottom = Math.max(cropRect.top + TOUCH_THRESHOLD, Math.min(cropRect.bottom + deltaY, getHeight()));
                break;
            case 5: // 上边
                cropRect.top = Math.max(0, Math.min(cropRect.top + deltaY, cropRect.bottom - TOUCH_THRESHOLD));
                break;
            case 6: // 下边
                cropRect.bottom = Math.max(cropRect.top + TOUCH_THRESHOLD, Math.min(cropRect.bottom + deltaY, getHeight()));
                break;
            case 7: // 左边
                cropRect.left = Math.max(0, Math.min(cropRect.left + deltaX, cropRect.right - TOUCH_THRESHOLD));
                break;
            case 8: // 右边
                cropRect.right = Math.max(cropRect.left + TOUCH_THRESHOLD, Math.min(cropRect.right + deltaX, getWidth()));
                break;
        }
    }

    /**
     * 获取裁剪后的图片
     * @return 裁剪后的Bitmap
     */
    public Bitmap getCroppedBitmap() {
        // Returns null while there is no image or no rectangle yet.
        if (getDrawable() == null || cropRect == null) {
            return null;
        }

        // 获取原始图片
        Bitmap originalBitmap = Bitmap.createBitmap(
                getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // The drawable is rendered at its intrinsic size into a new ARGB_8888 bitmap, so the crop
        // is taken from drawable pixels rather than from the screen.
        Canvas canvas = new Canvas(originalBitmap);
        getDrawable().setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        getDrawable().draw(canvas);

        // 计算裁剪区域在原始图片中的位置
        float scaleX = (float) originalBitmap.getWidth() / getWidth();
        float scaleY = (float) originalBitmap.getHeight() / getHeight();

        // View coordinates are scaled by intrinsic size over view size on each axis, independent
        // of the ImageView scale type; e.g. a 2000 px wide image in a 1000 px view gives scaleX 2,
        // so cropRect.left 100 becomes 200.
        Rect subsetRect = new Rect(
                (int) (cropRect.left * scaleX),
                (int) (cropRect.top * scaleY),
                (int) (cropRect.right * scaleX),
                (int) (cropRect.bottom * scaleY)
        );

        // 确保裁剪区域在图片范围内
        subsetRect.left = Math.max(0, subsetRect.left);
        subsetRect.top = Math.max(0, subsetRect.top);
        // Clamping to the bitmap bounds keeps the copied region inside the source bitmap.
        subsetRect.right = Math.min(originalBitmap.getWidth(), subsetRect.right);
        subsetRect.bottom = Math.min(originalBitmap.getHeight(), subsetRect.bottom);

        // 创建裁剪后的图片
        try {
            // createBitmap throws if the region has zero width or height or reaches past the
            // source; any such failure is printed and null is returned.
            return Bitmap.createBitmap(
                    originalBitmap,
                    subsetRect.left,
                    subsetRect.top,
                    subsetRect.width(),
                    subsetRect.height()
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置裁剪区域大小
     * @param width 宽度
     * @param height 高度
     */
    public void setCropSize(int width, int height) {
        // Creates the rectangle if the posted default does not exist yet; when that task from init
        // runs, it assigns a new default rectangle and replaces a size set before it.
        if (cropRect == null) {
            cropRect = new RectF();
        }

        // Centres the rectangle in the current view size with no clamping; e.g. a 400x300 request
        // in a 1000x800 view gives (300, 250, 700, 550).
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        cropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * 获取裁剪区域
     * @return 裁剪区域矩形
     */
    public RectF getCropRect() {
        // Returns the live field, so changes made by the caller move the drawn rectangle; it is
        // null until a default or a size has been set.
        return cropRect;
    }
}
