// Stand-in for ZBLibrary's BaseActivity: FragmentActivity with layout, view lookup, navigation, toast and bottom-drag helpers.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import zuo.biao.library.interfaces.OnBottomDragListener;

public abstract class BaseActivity extends FragmentActivity {

    /** This activity; set in onCreate. */
    protected Activity context;
    /** Root of the layout set by setContentView(int, OnBottomDragListener). */
    protected View view;
    protected Intent intent;
    /** Transition applied by finish() when either is non-zero. */
    protected int enterAnim, exitAnim;

    private OnBottomDragListener onBottomDragListener;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Sets the layout, keeps its root in view, and calls listener.onDragBottom for a sideways
     * fling that starts in the bottom quarter of the window.
     */
    public void setContentView(int layoutResID, OnBottomDragListener listener) {
        setContentView(layoutResID);
        view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        onBottomDragListener = listener;
        gestureDetector = listener == null ? null : new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                View decor = getWindow().getDecorView();
                float dx = e2.getRawX() - e1.getRawX();
                float dy = e2.getRawY() - e1.getRawY();
                if (e1.getRawY() > decor.getHeight() * 3 / 4f
                        && Math.abs(dx) > decor.getWidth() / 4f && Math.abs(dx) > 2 * Math.abs(dy)) {
                    onBottomDragListener.onDragBottom(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    /** Starts the activity; may be called from any thread. */
    public void toActivity(Intent intent) {
        toActivity(intent, -1, true);
    }

    /**
     * Starts the activity for a result with requestCode (a negative code asks for no result);
     * showAnimation false turns the transition off. May be called from any thread.
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, requestCode);
                if (!showAnimation) {
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /** Shows a short toast; may be called from any thread. */
    public void showShortToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        if (enterAnim != 0 || exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
