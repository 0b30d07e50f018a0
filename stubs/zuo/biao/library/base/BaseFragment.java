// Stand-in for ZBLibrary's BaseFragment: androidx Fragment with layout, view lookup, navigation and toast helpers.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /** The host activity; set in onCreateView. */
    protected Activity context;
    /** Root of the layout set by setContentView. */
    protected View view;
    protected Bundle argument;

    private LayoutInflater inflater;
    private ViewGroup container;

    /** Subclasses call this first, then setContentView, and return view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        context = getActivity();
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) view.findViewById(id);
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    /** Starts the activity; may be called from any thread. */
    public void toActivity(final Intent intent) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /** Shows a short toast; may be called from any thread. */
    public void showShortToast(final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
