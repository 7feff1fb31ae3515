package listener;

import com.misavik.nianhua.ui.bean.BaseActive;

/**
 * Tap on an active (event) in the active list.
 */
public interface OnActiveClickListener {

    void onActiveClick(BaseActive active);
}
