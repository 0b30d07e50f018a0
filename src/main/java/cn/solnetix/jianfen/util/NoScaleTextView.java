/*
 * Text view whose size is set in pixel units rather than following the system font scale: both
 * constructors store the initial size, and each measure pass resets the size from that stored
 * value.
 */
package cn.solnetix.jianfen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自定义取消字体随系统字体风格变化
 * */

public class NoScaleTextView extends AppCompatTextView {

    public NoScaleTextView(Context context) {
        super(context);
        preventFontScale();
    }

    public NoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preventFontScale();
    }

    /** The text size set at creation, which each measure scales from. */
    private float fBaseTextSize;

    /**防止调整字体*/
    private void preventFontScale() {
        fBaseTextSize = this.getTextSize();
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fBaseTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a stored 48px and scaledDensity 3, the new size is 48 / 3 * 13.6 = 217.6px;
        // super.onMeasure has already run with the previous size.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fBaseTextSize / getResources().getDisplayMetrics().scaledDensity * 13.6f);
    }
}
