/*
 * Shows the user's exercise reports from the server as cards in a RecyclerView, with an
 * empty-state view when there are none. onCreate runs initView, which sets the layout manager,
 * then initData, which attaches a ResultAdapter and calls getData. getData's callback takes the
 * "result" array from the response and converts it to a list of maps. changeListData then hands
 * that list to updateRecyclerView on the UI thread, which swaps the adapter's data or shows
 * llNOData. Each card can open its report or ask the server to delete it, and a delete reloads the
 * whole list through getData.
 */
package cn.solnetix.jianfen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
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

public class ExercisHistoryActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "ExercisHistoryActivity";
    private LinearLayout llNOData;
    private RecyclerView recyclerView;
    /**
     * lmDatas is replaced, not filled: getData resets it and the callback reassigns it to the
     * converted list, so new rows reach the adapter only through updateData.
     */
    private List<Map<String,Object>> lmDatas;
    //RecyclerView适配器
    private ResultAdapter resultAdapter;
    private TextView tvTopleft;

    public static Intent createIntent(Context context) {
        return new Intent(context, ExercisHistoryActivity.class);
    }

    @Override
    public void initData() {
        // lmDatas has not been assigned yet here, so the adapter starts with null, and
        // getItemCount reports zero rows until the first response arrives.
        resultAdapter = new ResultAdapter(context,lmDatas);
        recyclerView.setAdapter(resultAdapter);
        // getData has to run after the adapter exists, because updateRecyclerView skips the data
        // swap while resultAdapter is null.
        getData();
    }

    private void getData(){
        lmDatas = new ArrayList<>();
        HttpRequest.getExamReportList(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // If the response is null or unparseable, jsonArray stays null and the conversion
                // result goes on to updateRecyclerView; a failed request also says so.
                if (e != null) {
                    showShortToast("获取记录失败，请稍后重试");
                }
                JSONObject jsonObject = JSON.parseObject(resultJson);
                JSONArray jsonArray = null;
                if (jsonObject != null) {
                    jsonArray = jsonObject.getJSONArray("result");
                }
                // Each element of the "result" array becomes one map, and one map is one card in
                // onBindViewHolder.
                lmDatas = HttpRequest.jsonArrayToListMap(jsonArray);
                // changeListData posts the view update through runOnUiThread, so views are touched
                // only on the UI thread, whatever thread delivers this callback.
                changeListData(lmDatas);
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
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_history_activity, this);

        // initView must find recyclerView before initData attaches the adapter to it, so these
        // calls depend on their order.
        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true,this);
    }
    @Override
    public void initView() {
        llNOData = findViewById(R.id.llMNNoData);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initEvent() {

    }
    private void btnSearchAction(){
    }
    /**
     * 适配器
     */
    static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        /**
         * mDataList can be null. getItemCount guards it, and onBindViewHolder only runs for
         * positions below that count.
         */
        private List<Map<String,Object>> mDataList;
        private Context cta;
        // ViewHolder 内部类
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvTotal, tvSub1, tvSub2, tvSub3, tvTime;
            LinearLayout llDetele,llDetail;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.txtTitle); // 科目显示
                tvTotal = itemView.findViewById(R.id.tvSubTitle); // 总数
                tvSub1 = itemView.findViewById(R.id.tvSubTitle1);
                tvSub2 = itemView.findViewById(R.id.tvSubTitle2);
                tvSub3 = itemView.findViewById(R.id.tvSubTitle3);
                tvTime = itemView.findViewById(R.id.tvItemTime); // 时间
                llDetele = itemView.findViewById(R.id.llEHItemDelete);
                llDetail = itemView.findViewById(R.id.llEHItemDetail);
            }

        }

        public ResultAdapter(Context cta,List<Map<String,Object>> lmDatas) {
            this.mDataList = lmDatas;
            this.cta = cta;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exercise_history, parent, false);
            return new ViewHolder(view);
        }
        private String strNameTypeNext;
        private String strType;
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Map<String,Object> mItem = mDataList.get(position);
            Log.d(TAG, "position = "+mItem.toString());
            int b = StatusBarUtil.dpToPx(1);
            String strEndTime = "";
            String strStartTime = "";
            String strName = mItem.get("name") == null ? "":(String)mItem.get("name");
            String strType = mItem.get("type") == null ? "":(String)mItem.get("type");
            // A missing count shows as "0". Counts go through toString, so numeric JSON values
            // work, while name, type and the times are cast to String.
            String strTotalNum = mItem.get("totalNum") == null ? "0":mItem.get("totalNum").toString();
            String strCorrectNum = mItem.get("correctNum") == null ? "0":mItem.get("correctNum").toString();
            String strMistakeNum = mItem.get("mistakeNum") == null ? "0":mItem.get("mistakeNum").toString();
            String strBlankNum = mItem.get("blankNum") == null ? "0":mItem.get("blankNum").toString();
            if (mItem.get("startTime") != null) {
                strStartTime = (String) mItem.get("startTime");
            }
            if (mItem.get("endTime") != null){
                strEndTime = (String) mItem.get("endTime");
            }
            String strReportID = mItem.get("id") == null ? "":mItem.get("id").toString();
            // For example, name "" and type "X" give the title "常规练习X". A null name has already
            // become "" above.
            if (strName == null || strName.length() ==0){
                strName = "常规练习";
            }
           strNameTypeNext = strName+strType;
            // 每一项保留自己的标题，供点击时使用
            String strNameType = strNameTypeNext;
            // 设置卡片背景和圆角
            GradientDrawable drawable = new GradientDrawable();
            // Each bind builds fresh drawables: a filled rounded background for the delete area,
            // and a white rounded one with a stroke of width b for the detail area.
            drawable.setColor(ContextCompat.getColor(holder.llDetele.getContext(), R.color.cF5F9FA));
            drawable.setCornerRadius(StatusBarUtil.dpToPx(6));
            holder.llDetele.setBackground(drawable);

            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setColor(ContextCompat.getColor(holder.llDetail.getContext(), R.color.white));
            drawable1.setCornerRadius(StatusBarUtil.dpToPx(6));
            drawable1.setStroke(b,ContextCompat.getColor(holder.llDetail.getContext(),R.color.cFFBFBFBF));
            holder.llDetail.setBackground(drawable1);

            // 设置科目名称
            holder.tvTitle.setText(strName+strType);
            holder.tvTotal.setText("共计"+strTotalNum+"道题");
            holder.tvSub1.setText(strBlankNum);
            holder.tvSub2.setText(strCorrectNum);
            holder.tvSub3.setText(strMistakeNum);
            holder.tvTime.setText(strEndTime);
            // The report id is copied into a local so each listener keeps the id of the item it
            // was bound to.
            String strReportID1 = strReportID;
            holder.llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click works only when cta is an Activity. It is then cast to
                    // ExercisHistoryActivity so its toActivity can open
                    // NormalExerciseReportActivity with this item's report id and combined title.
                    if (cta instanceof Activity){
                        ExercisHistoryActivity exercisHistoryActivity = (ExercisHistoryActivity)cta;
                        exercisHistoryActivity.toActivity(NormalExerciseReportActivity.createIntent(cta,"",new String[10],0,strReportID1,strNameType));
                    }
                }
            });
            holder.llDetele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback ignores the response and the error, and calls getData on the
                    // host activity whatever the outcome. The list is therefore refetched from the
                    // server rather than edited locally.
                    HttpRequest.deleteExamReport(String.valueOf(strReportID1), new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            if (cta instanceof Activity){
                                ExercisHistoryActivity exercisHistoryActivity = (ExercisHistoryActivity)cta;
                                exercisHistoryActivity.getData();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the RecyclerView stays empty before the first
            // load.
            return mDataList != null ? mDataList.size() : 0;
        }

        public void updateData(List<Map<String,Object>> newLmDatas) {
            // The adapter now holds the caller's list reference, and notifyDataSetChanged redraws
            // every row.
            this.mDataList = newLmDatas;
            notifyDataSetChanged(); // 通知数据已更新
        }
    }



    private void changeListData(List<Map<String,Object>> lm){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // lm is captured by the Runnable, so the list passed in is the one shown, even if
                // lmDatas changes again before this runs.
                updateRecyclerView(lm);
            }
        });
    }
    // 更新 RecyclerView 数据的方法
    private void updateRecyclerView(List<Map<String,Object>> newLmDatas) {
        // A null or empty result reveals the no-data view and empties the list.
        if (newLmDatas == null || newLmDatas.size() ==0 ){
            // A null result, when the request or parsing failed, and an empty result both land
            // here and clear the cards.
            llNOData.setVisibility(View.VISIBLE);
            if (resultAdapter != null) {
                resultAdapter.updateData(new ArrayList<>());
            }
            return;
        }else{
            if (resultAdapter != null) {
                resultAdapter.updateData(newLmDatas); // 更新数据源
            }
        }
    }
}
