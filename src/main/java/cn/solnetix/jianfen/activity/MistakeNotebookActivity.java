/*
 * Shows a notebook of wrongly answered questions. Each time the screen starts it fetches counts
 * and per-topic tallies from the server, splits them into all, single-choice, multiple-choice and
 * true/false lists, and shows one of those lists at a time in a RecyclerView picked by a four-way
 * segment control. lmDatas, strQuestionType and bQuestionType are shared state: segment taps swap
 * the first two, the bottom-sheet switch changes and persists the third, and changeListData pushes
 * all three into the adapter. Tapping a header count or a topic row opens
 * MistakeNotebookQuestionActivity with a count, title, the switch value, a type label and a
 * trailing flag.
 */
package cn.solnetix.jianfen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class MistakeNotebookActivity extends BaseActivity
        implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "MistakeNotebookActivity";
    /**
     * Header blocks: the left one shows the total mistake count and the right one today's count,
     * and tapping either opens the matching question list.
     */
    private LinearLayout llTopLeft;
    private LinearLayout llTopRight;
    private TextView tvTopleft;
    private TextView tvTopRight;
    private ImageButton ibTopRight;

    private RecyclerView recyclerView;
    private ResultAdapter resultAdapter;

    // 全部错题
    private List<Map<String, Object>> allQuestionList;

    private LinearLayout segmentControl;

    /**
     * Option 0 is 全部, 1 single choice, 2 multiple choice and 3 true/false; selectSegmentOption
     * keeps exactly one of them selected.
     */
    private TextView segmentOption0;
    private TextView segmentOption1;
    private TextView segmentOption2;
    private TextView segmentOption3;

    /**
     * Shown in place of the list whenever the list being displayed is null or empty.
     */
    private LinearLayout llNOData;

    /**
     * Each entry is a map with "name" (the topic key from the response) and "number" (its mistake
     * count); all lists are replaced on every netLoadData.
     */
    private List<Map<String ,Object> > singleChoiceList;
    private List<Map<String ,Object> > multipleChoiceList;
    private List<Map<String ,Object> > trueFalseList;

    /**
     * Filled from the last response, with 0 for any missing section; iAllCount and iTodayCount
     * gate the header navigation.
     */
    private int iAllCount = 0;
    private int iTodayCount = 0;
    private int iSingleCount = 0;
    private int iMultipleCount = 0;
    private int iTrueFalseCount = 0;

    /**
     * Remove-when-right switch state, persisted under the same preference key read in initData and
     * written by the bottom-sheet switch.
     */
    private boolean bQuestionType = false;
    /**
     * Points at whichever list is on screen; segment taps assign the list object itself, so this
     * and that list are the same instance.
     */
    private List<Map<String,Object>> lmDatas;
    /**
     * Label of the selected segment, forwarded as the type argument when a topic row is tapped.
     */
    private String strQuestionType = "全部";
    public static Intent createIntent(Context context) {
        return new Intent(context, MistakeNotebookActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mistake_notebook_activity, this);
        // Views must be found before initEvent attaches listeners, and initData loads the switch
        // value before onStart triggers the first request.
        initView();
        initData();
        initEvent();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true,MistakeNotebookActivity.this);//(false为白,true为黑)
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here means every return to this screen refetches the data and resets the view
        // to the 全部 segment.
        netLoadData();
    }

    @Override
    public void initView() {
        ibTopRight = findViewById(R.id.ibTopSettings);
        llTopLeft = findViewById(R.id.llMNTopBg1);
        llTopRight = findViewById(R.id.llMNTopBg2);
        tvTopleft = findViewById(R.id.tvMNTopBg1);
        tvTopRight = findViewById(R.id.tvMNTopBg2);

        segmentControl = findViewById(R.id.segment_control);

        segmentOption1 = findViewById(R.id.segment_option_1);
        segmentOption2 = findViewById(R.id.segment_option_2);
        segmentOption3 = findViewById(R.id.segment_option_3);
        segmentOption0 = findViewById(R.id.segment_option_0);

        llNOData = findViewById(R.id.llMNNoData);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData() {
        // Defaults to false when the preference was never written.
        bQuestionType = (boolean)SPUtils.get(context, "Key_Should_Remove_Mistake_Notebook_Question",false);
    }

    @Override
    public void initEvent() {
        // Every listener is this activity, so all taps go through onClick's switch on view id.
        segmentControl.setOnClickListener(this);
        segmentOption1.setOnClickListener(this);
        llTopLeft.setOnClickListener(this);
        segmentOption2.setOnClickListener(this);
        segmentOption3.setOnClickListener(this);
        llTopRight.setOnClickListener(this);
        segmentOption0.setOnClickListener(this);
        ibTopRight.setOnClickListener(this);
    }

    private void netLoadData(){
        // Fresh lists and a new adapter over the empty lmDatas are installed before the request,
        // so old rows disappear until the response arrives; the callback then fills these same
        // list objects.
        lmDatas = new ArrayList<>();
        allQuestionList = new ArrayList<>();
        singleChoiceList = new ArrayList<>();
        multipleChoiceList = new ArrayList<>();
        trueFalseList = new ArrayList<>();
        resultAdapter = new ResultAdapter(context, lmDatas, bQuestionType, strQuestionType); // 数据源和上下文
        recyclerView.setAdapter(resultAdapter);
        HttpRequest.getMistakeHome(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                // Each level of the response may be missing. A missing section gives a count of 0
                // and an empty list instead of being skipped; a failed request also says so.
                if (e != null) {
                    showShortToast("获取错题失败，请稍后重试");
                }
                JSONObject jsonObject = JSON.parseObject(resultJson);
                JSONObject resultObject = jsonObject==null?null:jsonObject.getJSONObject("result");
                Map<String,Object> mapData = JSON.parseObject(resultObject, Map.class);
                // Expected shape is result → {todayCount, all, single, mutiple, tf}, each section
                // holding "count" and a "result" map from topic name to count. For example,
                // {"result":{"todayCount":2,"all":{"count":5,"result":{"A":3,"B":2}}}} gives
                // iAllCount 5, iTodayCount 2, two rows in allQuestionList and 0 with empty lists
                // for the other sections.
                int todayCount = mapData==null||mapData.get("todayCount")==null?0:(int)mapData.get("todayCount");
                String allJson = mapData==null||mapData.get("all")==null?null:mapData.get("all").toString();
                String singleJson = mapData==null||mapData.get("single")==null?null:mapData.get("single").toString();
                // The section key is read as the literal "mutiple"; if the response uses any other
                // key, the multiple-choice count stays 0 and its list stays empty.
                String multipleJson = mapData==null||mapData.get("mutiple")==null?null:mapData.get("mutiple").toString();
                String tfJson = mapData==null||mapData.get("tf")==null?null:mapData.get("tf").toString();

                Map<String,Object> allJsonMap = JSON.parseObject(allJson, Map.class);
                Map<String,Object> singleJsonMap = JSON.parseObject(singleJson, Map.class);
                Map<String,Object> multipleJsonMap = JSON.parseObject(multipleJson, Map.class);
                Map<String,Object> tfJsonMap = JSON.parseObject(tfJson, Map.class);
                iAllCount = allJsonMap==null?0:(int)allJsonMap.get("count");
                iTodayCount = todayCount;
                iSingleCount = singleJsonMap==null?0:(int)singleJsonMap.get("count");
                iMultipleCount = multipleJsonMap==null?0:(int)multipleJsonMap.get("count");
                iTrueFalseCount = tfJsonMap==null?0:(int)tfJsonMap.get("count");

                // Each section's "result" value is turned back into a string and parsed again into
                // a map of topic name to count.
                String result_all = allJsonMap==null||allJsonMap.get("result")==null?null:allJsonMap.get("result").toString();
                String result_single = singleJsonMap==null||singleJsonMap.get("result")==null?null:singleJsonMap.get("result").toString();
                String result_mutiple = multipleJsonMap==null||multipleJsonMap.get("result")==null?null:multipleJsonMap.get("result").toString();
                String result_tf = tfJsonMap==null||tfJsonMap.get("result")==null?null:tfJsonMap.get("result").toString();

                Map<String,Object> jsonMap_all = JSON.parseObject(result_all, Map.class);
                Map<String,Object> jsonMap_single = JSON.parseObject(result_single, Map.class);
                Map<String,Object> jsonMap_mutiple = JSON.parseObject(result_mutiple, Map.class);
                Map<String,Object> jsonMap_tf = JSON.parseObject(result_tf, Map.class);


                // A missing result map becomes an empty set, so its loop adds no rows.
                Set<String> setAll = jsonMap_all==null? new HashSet<>() :jsonMap_all.keySet();
                Set<String> setSingle = jsonMap_single==null? new HashSet<>():jsonMap_single.keySet();
                Set<String> setMutiple = jsonMap_mutiple==null? new HashSet<>():jsonMap_mutiple.keySet();
                Set<String> setTf = jsonMap_tf==null? new HashSet<>():jsonMap_tf.keySet();
                // One row map per topic key, in the key set's iteration order.
                for(String key : setAll){
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", key);
                    data.put("number", jsonMap_all==null?0:(int)jsonMap_all.get(key));
                    allQuestionList.add(data);

                }
                for(String key : setSingle){
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", key);
                    data.put("number", jsonMap_single==null?0:(int)jsonMap_single.get(key));
                    singleChoiceList.add(data);
                }
                for(String key : setMutiple){
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", key);
                    data.put("number", jsonMap_mutiple==null?0:(int)jsonMap_mutiple.get(key));
                    multipleChoiceList.add(data);
                }
                for(String key : setTf){
                    Map<String, Object> data = new HashMap<>();
                    data.put("name", key);
                    data.put("number", jsonMap_tf==null?0:(int)jsonMap_tf.get(key));
                    trueFalseList.add(data);
                }

                // All view updates are posted to the main thread, since Android only allows views
                // to be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTopleft.setText(iAllCount+"");
                        tvTopRight.setText(iTodayCount+"");
                        segmentOption0.setText("全部("+iAllCount+")");
                        segmentOption1.setText("单选题("+iSingleCount+")");
                        segmentOption2.setText("多选题（"+iMultipleCount+")");
                        segmentOption3.setText("判断题("+iTrueFalseCount+")");
                        // After every load the screen returns to the 全部 segment, whichever segment
                        // was selected before.
                        lmDatas = allQuestionList;
                        strQuestionType = "全部";
                        selectSegmentOption(segmentOption0);
                        // changeListData posts again, but runOnUiThread runs at once when already
                        // on the main thread.
                        changeListData(lmDatas);
                    }
                });


            }
        });

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                finish();
                break;
            case R.id.ibTopSettings:
                showBottomMember();
                break;
            case R.id.llMNTopBg1:
                btnTopLeftAction();
                break;
            case R.id.llMNTopBg2:
                btnTopRightAction();
                break;
            case R.id.llTSBottom1:
                btnSearchAction();
                break;
            // Each segment case selects its tab, points lmDatas at its list and sets the type
            // label before changeListData, so the adapter receives the new label together with the
            // new rows.
            case R.id.segment_option_1:
                selectSegmentOption(segmentOption1);
                lmDatas = singleChoiceList;
                strQuestionType = "单选题";
                changeListData(lmDatas);
                break;
            case R.id.segment_option_2:
                selectSegmentOption(segmentOption2);
                lmDatas = multipleChoiceList;
                strQuestionType = "多选题";
                changeListData(lmDatas);
                break;
            case R.id.segment_option_3:
                selectSegmentOption(segmentOption3);
                lmDatas = trueFalseList;
                strQuestionType = "判断题";
                changeListData(lmDatas);
                break;
            case R.id.segment_option_0:
                selectSegmentOption(segmentOption0);
                lmDatas = allQuestionList;
                strQuestionType = "全部";
                changeListData(lmDatas);
                break;
            default:
                break;
        }
    }
    /**
     * Zero mistakes blocks navigation with a toast. Like the topic rows, both entries pass the
     * remove-when-right switch. The today entry differs only in count, title and a last argument
     * of "1" instead of "0".
     */
    private void btnTopLeftAction() {
        if(iAllCount<1){
            showShortToast("当前暂无错题");
            return;
        }
        // The type argument is empty for both header entries, whereas topic rows pass the current
        // segment label.
        Intent intent = MistakeNotebookQuestionActivity.createIntent(context, String.valueOf(iAllCount), "全部错题",bQuestionType,"", "0");
        toActivity(intent);
    }
    private void btnTopRightAction() {
        if(iTodayCount<1){
            showShortToast("当前暂无错题");
            return;
        }
        Intent intent = MistakeNotebookQuestionActivity.createIntent(context, String.valueOf(iTodayCount), "今日错题",bQuestionType,"","1");
        toActivity(intent);
    }
    // 选中某个选项时，执行其他选项未选中
    private void selectSegmentOption(TextView segmentOption) {
        segmentOption1.setSelected(false);
        segmentOption2.setSelected(false);
        segmentOption3.setSelected(false);
        segmentOption0.setSelected(false);
        segmentOption.setSelected(true);
    }

    /**
     * Callers on the main thread and the network callback can both use this, because the update is
     * always posted to the main thread.
     */
    private void changeListData(List<Map<String, Object>> lm) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecyclerView(lm);
            }
        });
    }
    /**
     * Given an empty or null list, this shows the placeholder and returns before updateData, so
     * the hidden adapter keeps its previous rows; otherwise the adapter gets the list plus the
     * current switch value and type label.
     */
    private void updateRecyclerView(List<Map<String, Object>> lm) {
        if(lm == null || lm.size() == 0){
            llNOData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        llNOData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // 通知Adapter数据已经更新
        if (resultAdapter != null) {
            resultAdapter.updateData(lm,bQuestionType, strQuestionType);
        }
    }
    /**
     * Lists topic rows with their mistake counts; being a static nested class, it gets the
     * activity only through the context passed in, and stores the switch value and type label to
     * forward when a row is tapped.
     */
    static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
        // 数据源
        private List<Map<String,Object>> mDataList;
        private Context context;
        private boolean shouldRemoveQuestion  = false;
        private String questionType ;
        // 构造函数
        public ResultAdapter(Context context,List<Map<String,Object>> DataList, boolean shouldRemoveQuestion,String questionType) {
            this.mDataList = DataList;
            this.context = context;
            this.shouldRemoveQuestion = shouldRemoveQuestion;
            this.questionType = questionType;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 创建ViewHolder 加载item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_view, parent, false);

           ViewHolder viewHolder = new ViewHolder(view);


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Map<String,Object> data = mDataList.get(position);
            // The count is shown as "<n>题"; "number" must hold an Integer for this cast.
            final int questionNumber = (int)(data==null?-1:data.get("number")); // 获取当前位置的数据
            final String strName = (String) data.get("name"); // 获取当前位置的数据

            // 设置item显示内容
            holder.ivIcon.setVisibility(View.GONE);
            holder.txtTitle.setText(strName);
            holder.txtPercentage.setText(questionNumber+"题");
            // 为TextView设置绘制参数
            holder.txtTitle.setTextColor(ContextCompat.getColor(holder.txtTitle.getContext(), R.color.black));
            // Sizes come from StatusBarUtil.calculateFontSize with 17 for the title and 14 for the
            // count, applied as pixel values.
            holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    StatusBarUtil.calculateFontSize(context,17));

            holder.txtPercentage.setTextColor(ContextCompat.getColor(holder.txtTitle.getContext(), R.color.gray_3));
            holder.txtPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    StatusBarUtil.calculateFontSize(context,14));


            // 设置点击监听器
            holder.llCellBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 在这里处理点击事件
                    MistakeNotebookActivity mistakeNotebookActivity = context instanceof Activity?(MistakeNotebookActivity) context:null;

                    // A topic with a count below 1 shows a toast instead of opening the question
                    // screen.
                    if(questionNumber < 1){
                        mistakeNotebookActivity.showShortToast("请选择题号");
                        return;
                    }
                    // Uses the values from the last updateData call, so toggling the switch
                    // changes what later taps send.
                    Intent intent = MistakeNotebookQuestionActivity.createIntent(context, String.valueOf(questionNumber), strName,shouldRemoveQuestion,questionType, "0");
                    mistakeNotebookActivity.toActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mDataList != null ? mDataList.size() : 0;
        }

        // 更新数据方法
        public void updateData(List<Map<String,Object>> newData,boolean shouldRemoveQuestion,String questionType) {
            Log.d(TAG, "initView "+shouldRemoveQuestion);
            // Holds the caller's list reference rather than a copy; notifyDataSetChanged rebinds
            // every row so click handlers pick up the new switch value and type label.
            mDataList = newData;
            this.shouldRemoveQuestion = shouldRemoveQuestion;
            this.questionType = questionType;
            notifyDataSetChanged(); // 通知数据已更新
        }
        // ViewHolder 类
        static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches the four views of one demo_view row so binding skips repeated lookups.
             */
            LinearLayout llCellBg;
            TextView txtTitle;
            TextView txtPercentage;
            ImageView ivIcon;

            ViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.ivDemoViewHead);
                llCellBg = (LinearLayout) itemView.findViewById(R.id.llCellBg);
                txtTitle = (TextView) itemView.findViewById(R.id.tvDemoViewName);
                txtPercentage = (TextView) itemView.findViewById(R.id.tvDemoViewNumber);


            }
        }

    }
    /**
     * Opens a bottom sheet whose switch takes effect as soon as it is toggled; both buttons only
     * close the sheet.
     */
    public void showBottomMember() {
        View dlgView = getLayoutInflater().inflate(R.layout.bottom_sheet_mistake_notebook, null);
        BottomSheetDialog bSheetDlg = new BottomSheetDialog(MistakeNotebookActivity.this);
        // 获取按钮对象
        Button confirmBtn = dlgView.findViewById(R.id.btn_confirm);
        Button cancelBtn = dlgView.findViewById(R.id.btn_cancel);

        // 创建一个GradientDrawable对象来设置背景的圆角效果
        GradientDrawable shape = new GradientDrawable();
        // Each button gets its own rounded drawable with an 8 dp corner radius.
        shape.setColor(getResources().getColor(R.color.cF5F9FA)); // 设置背景颜色
        shape.setCornerRadius(StatusBarUtil.dpToPx(8)); // 设置背景的圆角半径

        // 将GradientDrawable设置为按钮的背景
        confirmBtn.setBackground(shape);


        // 创建一个GradientDrawable对象来设置背景的圆角效果
        GradientDrawable cancelBtnShape = new GradientDrawable();
        cancelBtnShape.setColor(getResources().getColor(R.color.c2C66A8)); // 设置背景颜色
        cancelBtnShape.setCornerRadius(StatusBarUtil.dpToPx(8)); // 设置背景的圆角半径

        // 将GradientDrawable设置为按钮的背景
        cancelBtn.setBackground(cancelBtnShape);

        // 创建点击事件监听器
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSheetDlg.dismiss();
            }
        };

        // 设置按钮点击事件监听器
        confirmBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);


        Switch switchIOS = dlgView.findViewById(R.id.switch_ios);
        // The switch starts from the current in-memory value, which matches the saved preference.
        switchIOS.setChecked(bQuestionType);
        switchIOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 在这里处理开关状态改变的逻辑
                // isChecked表示开关的状态，true表示打开，false表示关闭
                bQuestionType = isChecked;
                changeListData(lmDatas);
                SPUtils.put(context, "Key_Should_Remove_Mistake_Notebook_Question",bQuestionType);
            }
        });

        // 设置底部盒子视图到BottomSheetDialog
        bSheetDlg.setContentView(dlgView);

        // 显示BottomSheetDialog
        bSheetDlg.show();
    }
    private void btnSearchAction() {
    }
}
