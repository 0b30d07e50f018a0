package cn.solnetix.jianfen.DEMO;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Demo tab for a city with two choices, people or places. selectMan and selectPlace may be called
 * before the fragment is shown: the choice is kept and shown once the view exists.
 */
public class DemoTabFragment extends Fragment {

    private static final String ARGUMENT_CITY = "ARGUMENT_CITY";

    public static DemoTabFragment createInstance(String city) {
        DemoTabFragment fragment = new DemoTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CITY, city);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String selection = "人";
    private TextView tvDemoTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tvDemoTab = new TextView(inflater.getContext());
        tvDemoTab.setGravity(Gravity.CENTER);
        showSelection();
        return tvDemoTab;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tvDemoTab = null;
    }

    public void selectMan() {
        selection = "人";
        showSelection();
    }

    public void selectPlace() {
        selection = "地点";
        showSelection();
    }

    private void showSelection() {
        if (tvDemoTab != null) {
            tvDemoTab.setText(getArguments().getString(ARGUMENT_CITY) + " · " + selection);
        }
    }
}
