/*
 * Shows a dialog with the RightSlideDialog style whose window is half the screen width, full
 * height and aligned to the end edge, and which holds two buttons. onCreate inflates the layout,
 * then sizes and places the window, gives both buttons rounded backgrounds and wires their clicks.
 * Each click first notifies the optional OnDialogButtonClickListener and then dismisses the
 * dialog. A touch outside the window also cancels it.
 */
package cn.solnetix.jianfen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.solnetix.jianfen.R;

/**
 * 右侧滑出的对话框
 * 只占据屏幕右侧二分之一
 */
public class RightSlideDialog extends Dialog {
    /**
     * Holds the constructor's context, used in onCreate for display metrics and colour resources.
     */
    private Context context;
    private OnDialogButtonClickListener buttonClickListener;
    
    public RightSlideDialog(Context context) {
        super(context, R.style.RightSlideDialog);
        this.context = context;
    }
    
    /**
     * Read only when a button is clicked, so it can be set or replaced any time before that; with
     * null, clicks only dismiss.
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.right_slide_dialog);
        
        // 设置对话框位置和大小
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width comes from the display metrics at creation time; e.g. a screen 1080 px wide
            // gives 540 px.
            lp.width = (int) (dm.widthPixels * 0.5); // 宽度为屏幕的二分之一
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度为整个屏幕
            lp.gravity = Gravity.END; // 靠右显示
            window.setAttributes(lp);
            
            // 设置按钮圆角背景
            LinearLayout llRRBottom1 = findViewById(R.id.llRRBottom1);
            LinearLayout llRRBottom2 = findViewById(R.id.llRRBottom2);
            
            // 创建圆角背景
            GradientDrawable bg1 = new GradientDrawable();
            bg1.setShape(GradientDrawable.RECTANGLE);
            bg1.setColor(context.getResources().getColor(R.color.c2C66A8)); // 设置颜色为蓝色
            // The radius is in raw pixels, so the rounding looks smaller on denser screens.
            bg1.setCornerRadius(16); // 设置16像素圆角
            llRRBottom1.setBackground(bg1);
            
            GradientDrawable bg2 = new GradientDrawable();
            bg2.setShape(GradientDrawable.RECTANGLE);
            bg2.setColor(context.getResources().getColor(R.color.white)); // 设置颜色为白色
            bg2.setCornerRadius(16); // 设置16像素圆角
            llRRBottom2.setBackground(bg2);
            
            // 设置按钮点击事件
            llRRBottom1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onSearchButtonClick();
                    }
                    // dismiss runs after the callback, so the listener still sees the dialog
                    // showing.
                    dismiss();
                }
            });
            
            llRRBottom2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onBackButtonClick();
                    }
                    dismiss();
                }
            });
        }
        
        // 设置点击对话框外部可取消
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * 对话框按钮点击事件监听器
     */
    public interface OnDialogButtonClickListener {
        /**
         * 搜索按钮点击事件
         */
        void onSearchButtonClick();
        
        /**
         * 回退按钮点击事件
         */
        void onBackButtonClick();
    }
}
