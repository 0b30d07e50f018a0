/*
 * Lists practice categories fetched from the server, each as an expandable row offering question
 * counts derived from the category's total, and opens the question screen with the chosen count.
 * initData builds every row inside the HTTP callback. It then creates the adapter and its three
 * listeners on the UI thread and attaches the adapter to the RecyclerView. countOf turns a row's
 * selectedButtonIndex back into a count string for the two launch buttons. The dynamic-button
 * listener separately records the latest choice in strNumber. ExpandableItem is the row model
 * handed to the adapter.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.adapter.ExpandableListAdapter;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class SpecializedPracticeActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "SpecializedPracticeActivity";

    private LinearLayout llSearch;
    private RecyclerView recyclerView;
    /**
     * Row models filled by the server callback; a new list is made each time initData runs.
     */
    private List<ExpandableItem> itemList;

    /**
     * Last count picked through a dynamic button; starts at "20", and 全部 is stored as that row's
     * total.
     */
    private String strNumber = "20";

    private ExpandableListAdapter adapter;


    /**启动这个Activity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SpecializedPracticeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialized_practice_activity, this);
        initView();
        initData();
        initEvent();

        // 设置状态栏背景为白色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // 状态栏文字使用深色
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }


    @Override
    public void initView() {//必须调用

        recyclerView = findViewById(R.id.recyclerView);
        // A vertical list; its adapter is set only after the categories arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData() {//必须调用

        // Created before the request so the callback always has a list to add to.
        itemList = new ArrayList<>();

        HttpRequest.getSpecialPracticeHome(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                if (e != null) {
                    showShortToast("获取专项分类失败，请稍后重试");
                }
                JSONObject JSONO = JSON.parseObject(resultJson);
                JSONArray result = JSONO == null ? null : JSONO.getJSONArray("result");
                // Expects {result:[{name,total},...]}; each map becomes one row, in response
                // order.
                List<Map<String, Object>> array = HttpRequest.jsonArrayToListMap(result);

                for (Map<String, Object> map : array){

                    List<String> tags = new ArrayList<>();

                    // A missing total counts as 0; a present one goes through toString first, so
                    // both a number and a numeric string parse.
                    int itotal = map.get("total") == null ? 0 : Integer.parseInt(map.get("total").toString());

                    // 按题目总数生成可选的练习数量
                    if(itotal < 20){

                        tags.add("全部");

                    }else if(itotal >= 20 && itotal <30){

                        tags.add("20");
                        tags.add("全部");

                    }else if(itotal >= 30 && itotal <40){

                        tags.add("20");
                        tags.add("30");
                        tags.add("全部");

                    }else if(itotal >= 40){

                        tags.add("20");
                        tags.add("30");
                        tags.add("40");
                        tags.add("全部");
                    }


                    String strType = map.get("name") == null ? "" : map.get("name").toString();
                    // The total is kept as detailInfo in string form so 全部 can later resolve to
                    // the full count; subTitle is left empty.
                    ExpandableItem item = new ExpandableItem(strType, "",String.valueOf(itotal), "附加信息1",tags);
                    itemList.add(item);
                }


                // The list is complete before this is posted, so the adapter is given every row,
                // and the views are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are attached to this new adapter before it goes onto the
                        // RecyclerView.
                        adapter = new ExpandableListAdapter(context, itemList);

                        adapter.setOnButtonClickListener(new ExpandableListAdapter.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int position, ExpandableItem item) {
                                // The first button passes false and the second passes true as the
                                // last createIntent argument. Both use the count picked on the
                                // tapped item.
                                toActivity(SpecialPracticeQuestionActivity.createIntent(context,countOf(item),item.getMainTitle(),false));
                            }
                        });


                        adapter.setOnButtonClickListener2(new ExpandableListAdapter.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int position, ExpandableItem item) {
                                toActivity(SpecialPracticeQuestionActivity.createIntent(context,countOf(item),item.getMainTitle(),true));
                            }
                        });

                        adapter.setOnDynamicButtonClickListener(new ExpandableListAdapter.OnDynamicButtonClickListener() {
                            @Override
                            public void onButtonClick(int position, ExpandableItem item, int buttonIndex, String buttonText) {

                                // 全部 maps to the row's total, so on a row with total 35 it stores
                                // "35"; any other button stores its own label, such as "30".
                                if(buttonText.equals("全部")){
                                    strNumber = item.getDetailInfo();
                                }else{
                                    strNumber = buttonText;
                                }
                            }
                        });

                        recyclerView.setAdapter(adapter);

                    }
                });


            }

        });

    }

    @Override
    public void initEvent() {//必须调用

    }



    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity://自定义的actionbar返回按钮
                finish();
                break;

            case R.id.llTSBottom1://搜索
                btnSearchAction();
                break;
        }

    }

    private void btnSearchAction(){

    }

    /** The count picked on this row; with none picked, its first tag ("20", or "全部" below 20). */
    private String countOf(ExpandableItem item) {
        // With index 1 on tags [20, 30, 全部] this returns "30", and index 2 returns detailInfo such
        // as "35"; on a total of 12 the tags are [全部], so index -1 clamps to 0 and yields "12".
        String tag = item.getLiTypes().get(Math.max(0, item.getSelectedButtonIndex()));
        return tag.equals("全部") ? item.getDetailInfo() : tag;
    }


    /**
     * Row model for one category; as a non-static inner class, each instance holds a reference to
     * the activity, and it starts collapsed with no count button picked.
     */
    public class ExpandableItem {
        private String mainTitle;
        private String subTitle;
        private String detailInfo;
        private String additionalInfo;
        private boolean isExpanded;
        /**
         * Count labels built in initData, always ending in 全部, so index 0 exists whenever countOf
         * reads it.
         */
        private List<String> liTypes;
        /**
         * Set to -1 in the constructor; countOf relies on Math.max to turn that into the first
         * tag.
         */
        private int selectedButtonIndex;

        public ExpandableItem(String mainTitle, String subTitle, String detailInfo, String additionalInfo, List<String> liTypes) {
            this.selectedButtonIndex = -1;
            this.mainTitle = mainTitle;
            this.subTitle = subTitle;
            this.detailInfo = detailInfo;
            this.additionalInfo = additionalInfo;
            this.isExpanded = false;
            this.liTypes = liTypes;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getDetailInfo() {
            return detailInfo;
        }

        public void setDetailInfo(String detailInfo) {
            this.detailInfo = detailInfo;
        }

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        public List<String> getLiTypes() {
            return liTypes;
        }

        public void setLiTypes(List<String> liTypes) {
            this.liTypes = liTypes;
        }


        public int getSelectedButtonIndex() {return selectedButtonIndex;}

        public void setSelectedButtonIndex(int selectedButtonIndex) {
            this.selectedButtonIndex = selectedButtonIndex;
        }
    }

}
