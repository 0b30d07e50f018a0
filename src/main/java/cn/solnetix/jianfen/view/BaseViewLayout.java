package cn.solnetix.jianfen.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import zuo.biao.library.base.BaseView;

/**
 * A layout that holds the view of a BaseView. Subclasses create that view in init, which every
 * constructor calls with the hosting Activity.
 */
public class BaseViewLayout<T> extends FrameLayout {

    public BaseViewLayout(Context context) {
        super(context);
        init(findActivity(context));
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(findActivity(context));
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(findActivity(context));
    }

    /** Called once by each constructor; subclasses add their BaseView here. */
    protected void init(Activity context) {
    }

    /** Adds bv's view as a child and returns it. */
    public View createView(BaseView<T> bv) {
        View child = bv.createView();
        addView(child);
        return child;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
