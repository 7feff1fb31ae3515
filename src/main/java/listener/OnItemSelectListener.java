package listener;

/**
 * Tap on a selectable row.
 */
public interface OnItemSelectListener {

    void onItemSelected(int selectedPosition);
}
