// Stand-in for ZBLibrary's AlertDialog: only holds the button-click listener interface the app implements.
package zuo.biao.library.ui;

public class AlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }
}
