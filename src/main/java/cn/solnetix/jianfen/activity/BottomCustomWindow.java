/*
 * Builds the item list from the INTENT_ITEMS extra and turns the user's answer into the activity
 * result. onCreate sets the layout, then runs initView, initData and initEvent in that order. Only
 * an item tap calls setResult. Every other way out finishes without one, so the caller sees
 * Android's default RESULT_CANCELED.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.solnetix.jianfen.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * A window at the bottom of the screen listing the given items. A tap on an item finishes it with
 * RESULT_OK and the item (RESULT_ITEM, RESULT_POSITION, and the "Phone" extra it was started with);
 * a tap outside, Cancel, Back or a bottom drag finish it with RESULT_CANCELED.
 */
public class BottomCustomWindow extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "BottomCustomWindow";

    public static final String INTENT_ITEMS = "INTENT_ITEMS";
    public static final String RESULT_ITEM = "RESULT_ITEM";
    public static final String RESULT_POSITION = "RESULT_POSITION";

    /**
     * The array travels as a String[] extra; a null array comes back as null and is handled in
     * initData.
     */
    public static Intent createIntent(Context context, String[] items) {
        return new Intent(context, BottomCustomWindow.class).putExtra(INTENT_ITEMS, items);
    }

    private View vBg;
    private View tvCancel;
    private ListView lvItems;
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_custom_window, this);

        // initView must run first, because initData and initEvent both use the views it finds.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        vBg = findView(R.id.llBottomCustomWindowBg);
        tvCancel = findView(R.id.tvBottomCustomWindowCancel);
        lvItems = findView(R.id.lvBottomCustomWindow);
    }

    @Override
    public void initData() {
        items = getIntent().getStringArrayExtra(INTENT_ITEMS);
        // A missing extra becomes an empty array, so the adapter always gets one; the list then
        // has no rows and only Cancel or the background can close the window.
        if (items == null) {
            items = new String[0];
        }
        lvItems.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void initEvent() {
        vBg.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter shows: with items {"A", "B"},
                // tapping the second row gives RESULT_ITEM "B" and RESULT_POSITION 1. "Phone" is
                // copied from the starting intent as is, and is null if that intent had none.
                setResult(RESULT_OK, new Intent()
                        .putExtra(RESULT_ITEM, items[position])
                        .putExtra(RESULT_POSITION, position)
                        .putExtra("Phone", getIntent().getStringExtra("Phone")));
                finish();
            }
        });
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // No setResult comes before finish, so a drag reports a cancel, the same as Cancel does.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The background and Cancel share one branch; any other id is ignored.
        switch (v.getId()) {
            case R.id.llBottomCustomWindowBg:
            case R.id.tvBottomCustomWindowCancel:
                finish();
                break;
            default:
                break;
        }
    }
}
