package cn.solnetix.jianfen.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import cn.solnetix.jianfen.R;

/**
 * A bottom sheet listing options under a title. A tap on an option closes the sheet and reports
 * that option; closing the sheet without a choice (Back, outside tap, swipe down) reports onDismiss.
 */
public class SingleChoiceBottomSheet extends BottomSheetDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);

        /** The sheet was cancelled without a choice. */
        void onDismiss();
    }

    private OnItemSelectedListener onItemSelectedListener;

    public SingleChoiceBottomSheet(Context context, final List<String> options, String title) {
        super(context);
        setContentView(R.layout.single_choice_bottom_sheet);

        TextView tvTitle = findViewById(R.id.tvSingleChoiceTitle);
        tvTitle.setText(title);
        ListView lvOptions = findViewById(R.id.lvSingleChoice);
        lvOptions.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss, not cancel: the cancel listener below stays silent for a choice.
                dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position, options.get(position));
                }
            }
        });

        setOnCancelListener(dialog -> {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onDismiss();
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
}
