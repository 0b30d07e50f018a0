/*
 * Shows a list of paid orders. onCreate builds the views, then initData installs a RecyclerView
 * adapter and asks the server for the order list. The response callback parses the JSON "result"
 * array into maps and keeps only entries whose status is 4. It hands the kept list to
 * changeListData, which moves to the UI thread before updateRecyclerView puts the list into the
 * adapter. ResultAdapter writes each map's orderName, orderCode and createTime into a row layout.
 * The field lmDatas is shared by initData and the callback, and items are added to it only inside
 * the callback.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class PayHistoryActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener{
    private static final String TAG = "PayHistoryActivity";

    private TextView tvTopleft;
    private LinearLayout llNOData;
    private RecyclerView recyclerView;
    /**
     * Holds the orders with status 4. It is reassigned to a fresh list each time initData runs and
     * is filled by the response callback.
     */
    private List<Map<String, Object>> lmDatas;
    private ResultAdapter resultAdapter;
    /**
     * Builds the explicit Intent that opens this screen from the given context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PayHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_history_activity, this);
        // initView must run before initData, because initData attaches the adapter to the
        // RecyclerView that initView looks up.
        initView();
        initData();
        initEvent();
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }
    @Override
    public void initView() {
        llNOData = findViewById(R.id.llMNNoData);
        recyclerView = findViewById(R.id.recyclerView);
        // Without a layout manager the RecyclerView lays out no rows; LinearLayoutManager stacks
        // them vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    @Override
    public void initData() {
        // The adapter is created while lmDatas is still null. getItemCount returns 0 for null, so
        // the list starts empty until updateData supplies the filtered orders.
        resultAdapter = new ResultAdapter(lmDatas);
        recyclerView.setAdapter(resultAdapter);
        lmDatas = new ArrayList<>();
        // Results go through changeListData, which posts the view update to the UI thread, rather
        // than touching views from this listener.
        HttpRequest.getOrderList(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonS = JSON.parseObject(resultJson);
                // jsonS is null when the body does not parse, and list is then passed on as null.
                JSONArray list = jsonS == null ? null : jsonS.getJSONArray("result");
                List<Map<String, Object>> listS = HttpRequest.jsonArrayToListMap(list);
                // keep only orders whose status is 4
                for (Map<String, Object> map : listS) {
                    int iStatus = 0;
                    if (map != null) {
                        // A missing status counts as 0, and a present one is cast to Integer, so
                        // it must arrive as a JSON integer. For example, an entry with status 4 is
                        // kept, while one with status 2 or with no status is dropped.
                        iStatus = map.get("status") == null ? 0 : (Integer)map.get("status");
                    }
                    if (iStatus == 4) {
                        lmDatas.add(map);
                    }
                }
                // An empty result is passed on as well, so updateRecyclerView can show the no-data
                // view.
                changeListData(lmDatas);
            }
        });
    }
    @Override
    public void initEvent() {
    }
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llAboutMainTabActivity) {
            finish();
        }
    }
    /**
     * Posts to the UI thread because it is called from the HTTP callback.
     */
    private void changeListData(List<Map<String, Object>> lmData){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecyclerView(lmData);
            }
        });
    }
    private void updateRecyclerView(List<Map<String, Object>> lmData) {
        // An empty or null list shows the no-data view and empties the list.
        if (lmData==null || lmData.size()==0) {
            llNOData.setVisibility(View.VISIBLE);
            if (resultAdapter != null) {
                resultAdapter.updateData(new ArrayList<>());
            }
        }else if(resultAdapter != null) {
            resultAdapter.updateData(lmData);
        }
    }
    private void btnSearchAction() {
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so later changes to that list appear
     * after the next notify.
     */
    static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
        private List<Map<String, Object>> mDataList;

        public ResultAdapter(List<Map<String, Object>> dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public ResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_history, parent,
                    false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultAdapter.ViewHolder holder, int position) {
            // Each row expects String values for orderName, orderCode, payType and createTime.
            // payType must be non-null because equals is called on it.
            Map<String, Object> itemData = mDataList.get(position);
            String name = (String) itemData.get("orderName");
            String code = (String) itemData.get("orderCode");
            String payType = (String) itemData.get("payType");
            String payTimes = (String) itemData.get("createTime");
            boolean isWeChat = payType.equals("wx");
            holder.tvTitle.setText(name);
            // tvTotal shows the creation time and tvSub2 the order code. tvSub3 gets a fixed
            // payment-method label whatever payType holds, and tvSub1 is cleared.
            holder.tvTotal.setText(payTimes);
            holder.tvSub3.setText("微信支付");
            holder.tvSub2.setText(code);
            holder.tvSub1.setText("");
        }

        @Override
        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        /**
         * Replaces the list reference and redraws every row; updateRecyclerView calls it on the UI
         * thread.
         */
        public void updateData(List<Map<String, Object>> newData) {
            this.mDataList = newData;
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once so binding does not search the layout for every row. The
         * ids tvPHCon1 to tvPHCon4 map in order to tvTotal, tvSub1, tvSub2 and tvSub3.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle,tvSub3,tvSub2,tvSub1,tvTotal;
            LinearLayout llDetail,llDetele;
            TextView tvTime;

            ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.txtTitle);
                tvTotal = itemView.findViewById(R.id.tvPHCon1);
                tvSub1 = itemView.findViewById(R.id.tvPHCon2);
                tvSub2 = itemView.findViewById(R.id.tvPHCon3);
                tvSub3 = itemView.findViewById(R.id.tvPHCon4);
            }
        }
    }
}
