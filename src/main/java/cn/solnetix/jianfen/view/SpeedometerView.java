/*
 * Draws a semicircular gauge: small rotated rectangles along the upper half-arc, number labels
 * inside it, and a triangular pointer with a two-circle hub. calculateBlocks turns the current
 * size and block count into cached Block paths, each tagged with the value it stands for. onDraw
 * colours each block by comparing that value with currentValue, then draws labels and pointer from
 * geometry it works out on each draw. The cache is rebuilt on size changes and by the max-value
 * and block-count setters, while setCurrentValue only clamps and repaints.
 */
package cn.solnetix.jianfen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SpeedometerView extends View {

    private Paint backgroundPaint, activePaint, inactivePaint, textPaint, centerPaint;
    private RectF rectF;
    private List<Block> blocks;
    /**
     * Canvas angles run clockwise from the positive x axis with y pointing down, so starting at
     * 180° and sweeping 180° traces the upper half from the left end, through the top at 270°, to
     * the right end.
     */
    private float startAngle = 180f;
    private float sweepAngle = 180f;
    /**
     * calculateBlocks divides by maxBlocks - 1, so this needs to be at least 2.
     */
    private int maxBlocks = 20;
    /**
     * Blocks whose value is at or below this are drawn with activePaint.
     */
    private int currentValue = 0;
    private int maxValue = 100;
    private int minValue = 0;
    private float blockSize = 50f;
    private float blockSpacing = 30f;

    public SpeedometerView(Context context) {
        super(context);
        init();
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_3));

        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setColor(ContextCompat.getColor(getContext(), R.color.c2C66A8));

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(ContextCompat.getColor(getContext(), R.color.cFFD8E8FF));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_3));
        textPaint.setTextSize(StatusBarUtil.dpToPx(15));
        textPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(ContextCompat.getColor(getContext(), R.color.c2C66A8));
        centerPaint.setStrokeWidth(8);

        rectF = new RectF();
        blocks = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the cache if a draw finds it empty; onSizeChanged and the setters normally fill it
        // first.
        if (blocks.isEmpty()) {
            calculateBlocks();
        }

        for (Block block : blocks) {
            // With the default 0 to 100 range and 20 blocks, currentValue 50 lights blocks 0 to 9,
            // whose values run 0, 5, ... 47.
            Paint paint = (block.value <= currentValue) ? activePaint : inactivePaint;
            canvas.drawPath(block.path, paint);
        }

        drawScaleText(canvas);
        drawCenterPointer(canvas);
    }

    private void calculateBlocks() {
        blocks.clear();
        // Every run resets the size to 55 px, so each block is 55 × 27.5 px.
        blockSize = 55;

        float centerX = getWidth() / 2f;
        // The pivot sits 50 px above the bottom edge; drawScaleText and drawCenterPointer repeat
        // this formula so labels and pointer share the centre.
        float centerY = getHeight() - 50;
        // Taking the smaller of half-width and pivot height, less 40 px, keeps the half-circle
        // inside both dimensions.
        float radius = Math.min(centerX, centerY) - 40;

        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // With 20 blocks the spacing is 180 / 19 ≈ 9.47°, putting the first block at 180° and the
        // last at 360°.
        float angleBetweenBlocks = sweepAngle / (maxBlocks - 1);

        for (int i = 0; i < maxBlocks; i++) {
            float angle = (float) Math.toRadians(startAngle + i * angleBetweenBlocks);
            // 180 / maxBlocks is integer division, so with 20 blocks the step is 9 and block 5
            // tilts 45°. The branches pin block 0 to 0°, the last block to 180°, block maxBlocks /
            // 2 (block 10) to 90°, and blocks 11 to 18 to 9 × (i + 1), e.g. 108° for block 11.
            float rotation = 180/maxBlocks *i;
            if (i == 0) {
                rotation = 0;
            }else if (i == maxBlocks-1) {
                rotation = 180;
            }else if (i> maxBlocks /2-1 && i< maxBlocks /2+1) {
                rotation = 90;
            }else if (i> maxBlocks /2 && i< maxBlocks-1) {
                rotation = 180/maxBlocks *(i+1);
            }
            float x = (float) (centerX + radius * Math.cos(angle));
            float y = (float) (centerY + radius * Math.sin(angle));
            // Values spread evenly and truncate to int: with 0 to 100 and 20 blocks, block 1 is 5,
            // block 10 is 52 and block 19 is 100.
            int value = minValue + (int) ((maxValue - minValue) * (i / (float) (maxBlocks - 1)));

            Block block = new Block();
            block.value = value;
            block.path = getRotatedRectPath(x, y, blockSize, blockSize / 2, rotation);
            blocks.add(block);
        }
    }

    private void drawScaleText(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() - 50;
        // After the extra 30 px below, labels sit at min(centerX, centerY) - 130, 90 px inside the
        // block arc.
        float radius = Math.min(centerX, centerY) - 100;

        // A 0 to 100 range gives 21 labels, 0 to 100 in steps of 5; the division truncates, so a
        // range of 98 gives 20 labels ending at 95.
        int scaleValues = (maxValue - minValue) / 5 + 1; // 每隔5个量程显示一个刻度

        for (int i = 0; i < scaleValues; i++) {
            int value = minValue + i * 5;
            // Value 50 of 0 to 100 gives progress 0.5 and angle 270°, straight above the pivot.
            float progress = (float) (value - minValue) / (maxValue - minValue);
            float angle = (float) Math.toRadians(startAngle + progress * sweepAngle);
            float x = (float) (centerX + (radius - 30) * Math.cos(angle));
            float y = (float) (centerY + (radius - 30) * Math.sin(angle));
            // textPaint is centre-aligned, so x is the label's horizontal middle; y + 10 moves the
            // baseline down below the arc point.
            canvas.drawText(String.valueOf(value), x, y + 10, textPaint);
        }
    }

    /**
     * Returns a closed outline of a width × height rectangle centred on (cx, cy) and rotated by
     * angleDegrees about that centre; the corners are built around the origin so the plain
     * rotation formula applies before they are shifted.
     */
    private Path getRotatedRectPath(float cx, float cy, float width, float height, float angleDegrees) {
        Path path = new Path();

        // 计算矩形的四个顶点坐标（以原点为中心）
        float[] points = new float[8];
        points[0] = -width / 2;  // 左上角
        points[1] = -height / 2;
        points[2] = width / 2;  // 右上角
        points[3] = -height / 2;
        points[4] = width / 2;  // 右下角
        points[5] = height / 2;
        points[6] = -width / 2;  // 左下角
        points[7] = height / 2;

        // 计算旋转后的顶点坐标
        float[] rotatedPoints = new float[8];
        float angleRadians = (float) Math.toRadians(angleDegrees); // 转换为弧度

        for (int i = 0; i < 4; i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];

            // 绕原点旋转
            float rotatedX = x * (float) Math.cos(angleRadians) - y * (float) Math.sin(angleRadians);
            float rotatedY = x * (float) Math.sin(angleRadians) + y * (float) Math.cos(angleRadians);

            // 平移到中心点
            rotatedPoints[i * 2] = rotatedX + cx;
            rotatedPoints[i * 2 + 1] = rotatedY + cy;
        }

        // 将旋转后的顶点添加到 Path 中
        path.moveTo(rotatedPoints[0], rotatedPoints[1]);
        path.lineTo(rotatedPoints[2], rotatedPoints[3]);
        path.lineTo(rotatedPoints[4], rotatedPoints[5]);
        path.lineTo(rotatedPoints[6], rotatedPoints[7]);
        path.close();

        return path;
    }

    private void drawCenterPointer(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() - 50;
        // With range 0 to 100, currentValue 25 gives progress 0.25 and angle 225°, pointing up and
        // to the left.
        float progress = (float) (currentValue - minValue) / (maxValue - minValue);
        float angle = (float) Math.toRadians(startAngle + progress * sweepAngle);
        // The tip reaches min(centerX, centerY) - 200, 70 px short of the labels.
        float pointerLength = Math.min(centerX, centerY) -200;

        Path pointerPath = new Path();
        float x1 = (float) (centerX + pointerLength * Math.cos(angle));
        float y1 = (float) (centerY + pointerLength * Math.sin(angle));

        // The base corners lie 32 px either side of the pivot, at right angles to the pointer,
        // giving a 64 px base.
        float pointerWidth = 32;
        float x2 = (float) (centerX + pointerWidth * Math.cos(angle - (float) Math.PI / 2));
        float y2 = (float) (centerY + pointerWidth * Math.sin(angle - (float) Math.PI / 2));
        float x3 = (float) (centerX + pointerWidth * Math.cos(angle + (float) Math.PI / 2));
        float y3 = (float) (centerY + pointerWidth * Math.sin(angle + (float) Math.PI / 2));

        pointerPath.moveTo(x1, y1); // Top of the pointer
        pointerPath.lineTo(x2, y2); // Left base
        pointerPath.lineTo(x3, y3); // Right base
        pointerPath.close();

        Paint pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(ContextCompat.getColor(getContext(), R.color.c2C66A8));
        canvas.drawPath(pointerPath, pointerPaint); // Draw pointer

        // Draw the center as a concentric circle
        Paint centerCirclePaint = new Paint();
        centerCirclePaint.setAntiAlias(true);
        centerCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.c2C66A8));
        centerCirclePaint.setStyle(Paint.Style.FILL);
        // A 32 px circle over the pointer base, topped by the 20 px white one below, leaves a 12
        // px ring as the hub.
        canvas.drawCircle(centerX, centerY, 32, centerCirclePaint);

        Paint centerCirclePaint3 = new Paint();
        centerCirclePaint3.setAntiAlias(true);
        centerCirclePaint3.setColor(ContextCompat.getColor(getContext(), R.color.white));
        centerCirclePaint3.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, 20, centerCirclePaint3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Block positions depend on width and height, so the cache is rebuilt for each new size.
        calculateBlocks();
    }

    /**
     * One cached segment: its outline and the value at which it turns active.
     */
    private static class Block {
        Path path;
        int value;

        Block() {
            path = new Path();
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // This only lowers currentValue; it is not checked against minValue here.
        this.currentValue = Math.min(currentValue, maxValue); // 当前值不超过新的最大值
        calculateBlocks(); // 重新计算小方块
        invalidate(); // 重新绘制视图
    }

    /**
     * With the default range, 120 becomes 100 and -5 becomes 0; the block cache stays as it is
     * because only colours change.
     */
    public void setCurrentValue(int value) {
        this.currentValue = Math.max(minValue, Math.min(maxValue, value)); // 确保当前值在范围内
        invalidate(); // 重新绘制视图
    }

    /**
     * Rebuilds the paths so spacing, tilt and per-block values follow the new count.
     */
    public void setBlockCount(int blockCount) {
        this.maxBlocks = blockCount;
        calculateBlocks();
        invalidate();
    }

}
