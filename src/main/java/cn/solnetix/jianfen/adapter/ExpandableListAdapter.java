/*
 * Shows practice items as expandable cards in a RecyclerView, each with titles, a collapsible
 * detail area, two fixed action areas and a row of type buttons built during each bind. Per-row
 * state lives on the item objects: the expanded flag and the selected button index. The expand
 * toggle and the type buttons change that state, and every click handler then calls
 * notifyItemChanged so onBindViewHolder redraws the row from the item. Three optional listeners
 * are set through the setters and are null-checked before each call, so a click still refreshes
 * its row when no listener is set.
 */
package cn.solnetix.jianfen.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.SpecializedPracticeActivity;
import cn.solnetix.jianfen.util.StatusBarUtil;

import java.util.List;

public class ExpandableListAdapter extends RecyclerView.Adapter<ExpandableListAdapter.ViewHolder> {

    private Context context;
    /**
     * The same list object the caller passed in; clicks write the expanded and selected-button
     * state straight into its items, so the caller sees those changes.
     */
    private List<SpecializedPracticeActivity.ExpandableItem> itemList;
    /**
     * Called for clicks on layoutButton1; buttonClickListener2 serves layoutButton2 with the same
     * interface type.
     */
    private OnButtonClickListener buttonClickListener;
    private OnButtonClickListener buttonClickListener2;
    /**
     * Receives clicks on the type buttons created in onBindViewHolder, along with the button's
     * index and text.
     */
    private OnDynamicButtonClickListener dynamicButtonClickListener;

    public ExpandableListAdapter(Context context, List<SpecializedPracticeActivity.ExpandableItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    // 设置按钮点击监听器
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    public void setOnButtonClickListener2(OnButtonClickListener listener) {
        this.buttonClickListener2 = listener;
    }
    public void setOnDynamicButtonClickListener(OnDynamicButtonClickListener listener) {
        this.dynamicButtonClickListener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_expandable_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are set again on every bind, so the click handlers below always act on the
        // item last bound to this holder.
        final SpecializedPracticeActivity.ExpandableItem item = itemList.get(position);

        // 设置标题
        holder.tvMainTitle.setText(item.getMainTitle());
        holder.tvSubTitle.setText(item.getSubTitle());
        // Visibility is set both ways because a recycled holder may still be GONE from an earlier
        // row with an empty subtitle.
        holder.tvSubTitle.setVisibility(item.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);

        // 设置详细信息
        holder.tvDetailInfo.setText(item.getDetailInfo());
        holder.tvAdditionalInfo.setText(item.getAdditionalInfo());

        // 设置展开状态
        if (item.isExpanded()) {
            holder.layoutDetails.setVisibility(View.VISIBLE);
            holder.btnExpand.setImageResource(R.drawable.sp_expand);
        } else {
            holder.layoutDetails.setVisibility(View.GONE);
            holder.btnExpand.setImageResource(R.drawable.sp_expand_no);
        }

        // 展开/收起按钮点击事件
        holder.btnExpand.setOnClickListener(v -> {
            // Only the model flag is flipped here; the rebind started by the next line applies the
            // new visibility and icon.
            item.setExpanded(!item.isExpanded());
            notifyItemChanged(position); // 刷新当前项
        });

        // 第一个按钮点击事件
        holder.layoutButton1.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(position, item);
            }
            // The row is refreshed even when no listener is set, so any change the listener made
            // to the item shows at once.
            notifyItemChanged(position);
        });

        // 第二个按钮点击事件
        holder.layoutButton2.setOnClickListener(v -> {
            if (buttonClickListener2 != null) {
                buttonClickListener2.onButtonClick(position, item);
            }
            notifyItemChanged(position);
        });

        // New rounded backgrounds are built on each bind: both action areas get the same color and
        // a 16 px corner radius.
        GradientDrawable circleDrawable1 = new GradientDrawable();
        circleDrawable1.setShape(GradientDrawable.RECTANGLE);
        int color1 = context.getResources().getColor(R.color.c2C66A8); // XML中定义的颜色
        circleDrawable1.setColor(color1);
        circleDrawable1.setCornerRadius(16f);
        holder.layoutButton1.setBackground(circleDrawable1);

        GradientDrawable circleDrawable2= new GradientDrawable();
        circleDrawable2.setShape(GradientDrawable.RECTANGLE);
        int color2 = context.getResources().getColor(R.color.c2C66A8); // XML中定义的颜色
        circleDrawable2.setColor(color2);
        circleDrawable2.setCornerRadius(16f);
        holder.layoutButton2.setBackground(circleDrawable2);

        // 展开按钮背景圆角
        GradientDrawable expandBtnDrawable = new GradientDrawable();
        expandBtnDrawable.setShape(GradientDrawable.RECTANGLE);
        expandBtnDrawable.setCornerRadius(16f);
        holder.btnExpand.setBackground(expandBtnDrawable);
        // Removes the type buttons from the previous bind; without this a recycled row would pile
        // up buttons on each bind.
        holder.llSPBottom0.removeAllViews();  // 清空原有内容

        // 计算每个Button的宽度
        int totalWidth = context.getResources().getDisplayMetrics().widthPixels - StatusBarUtil.dpToPx(40) * 2;
        int buttonWidth = 0;
        // Exactly four types split totalWidth evenly, using integer division (840 / 4 = 210 px
        // each). Any other count gives each button a fixed dpToPx(86) width.
        if (item.getLiTypes().size() == 4) {
            buttonWidth = totalWidth / 4;
        } else {
            buttonWidth = StatusBarUtil.dpToPx(86);
        }

        // 添加按钮
        List<String> buttonData = item.getLiTypes();
        if (buttonData != null) {
            for (int i = 0; i < buttonData.size(); i++) {
                // The loop index is copied into a local so the anonymous listener below can
                // capture it.
                int index = i;
                String buttonText = buttonData.get(i);
                Button button = new Button(context);
                button.setText(buttonText);
                button.setTextColor(context.getResources().getColor(R.color.gray_4));
                float textSize = 13; // 原始字体大小 sp
                float adjustedTextSize = StatusBarUtil.calculateFontSize(context, textSize);
                // calculateFontSize's result is applied as raw pixels, so setTextSize does not
                // scale it again as sp.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);

                // 设置布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        buttonWidth, // 宽度
                        StatusBarUtil.dpToPx(36) // 高度
                );
                // No left margin; 10 dp on the right separates neighbouring buttons, and 5 dp sits
                // above and below.
                params.setMargins(0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(5));
                button.setLayoutParams(params);

                // 设置初始样式
                updateButtonStyle(button, i == item.getSelectedButtonIndex());

                // 设置点击事件
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 更新选中状态
                        item.setSelectedButtonIndex(index);

                        // 刷新当前项
                        notifyItemChanged(position);

                        // 回调接口
                        if (dynamicButtonClickListener != null) {
                            dynamicButtonClickListener.onButtonClick(position, item, index, buttonText);
                        }
                    }
                });

                holder.llSPBottom0.addView(button);
            }
        }
    }


    // 更新按钮样式
    private void updateButtonStyle(Button button, boolean isSelected) {
        // 创建圆角背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setCornerRadius((float) 8);

        if (isSelected) {
            // 选中状态样式
            drawable.setStroke(2, context.getResources().getColor(R.color.cFF96B3D4));
            drawable.setColor(context.getResources().getColor(R.color.cFFF2F8FF));
            button.setTextColor(context.getResources().getColor(R.color.c2C66A8));
        } else {
            // 未选中状态样式
            drawable.setStroke(2, context.getResources().getColor(R.color.cFFBFBFBF));
            drawable.setColor(context.getResources().getColor(R.color.white));
            button.setTextColor(context.getResources().getColor(R.color.gray_4));
        }

        button.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMainTitle;
        TextView tvSubTitle;
        TextView tvDetailInfo;
        TextView tvAdditionalInfo;
        ImageButton btnExpand;
        LinearLayout layoutDetails;
        LinearLayout llSPBottom0;
        LinearLayout layoutButton1;
        LinearLayout layoutButton2;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMainTitle = itemView.findViewById(R.id.tv_main_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            tvDetailInfo = itemView.findViewById(R.id.tv_detail_info);
            tvAdditionalInfo = itemView.findViewById(R.id.tv_additional_info);
            btnExpand = itemView.findViewById(R.id.btn_expand);
            layoutDetails = itemView.findViewById(R.id.layout_details);
            llSPBottom0 = itemView.findViewById(R.id.llSPBottom0);

            // 获取按钮引用
            layoutButton1 = itemView.findViewById(R.id.llSPB1);
            layoutButton2 = itemView.findViewById(R.id.llSPB2);
        }
    }

    // 点击回调接口
    public interface OnButtonClickListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        void onButtonClick(int position, SpecializedPracticeActivity.ExpandableItem item);
    }
    public interface OnButtonClickListener2 {
        void onButtonClick(int position, SpecializedPracticeActivity.ExpandableItem item);
    }
    public interface OnDynamicButtonClickListener {
        /**
         * buttonIndex is the index into item.getLiTypes(), and buttonText is the entry at that
         * index.
         */
        void onButtonClick(int position, SpecializedPracticeActivity.ExpandableItem item, int buttonIndex, String buttonText);
    }
}
