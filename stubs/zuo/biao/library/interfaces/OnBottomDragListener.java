// Stand-in for ZBLibrary's OnBottomDragListener: told when the user drags sideways along the bottom of the screen.
package zuo.biao.library.interfaces;

public interface OnBottomDragListener {

    /** @param rightToLeft true when the drag went from right to left */
    void onDragBottom(boolean rightToLeft);
}
