/*
 * Shares a fixed link card to QQ. shareToQQ creates a new Tencent client each time and stores it
 * in the field. It fills a Bundle with the target URL, title, summary and app name from string
 * resources, and starts the share with a QqShareListener. The host activity must forward
 * onActivityResult. Only the QQ and QZone share request codes with RESULT_OK are passed to the
 * SDK, each with a new listener. The listener's callbacks do nothing: a completed share reaches
 * handleResult, which is empty, and cancel and error are ignored.
 */
package app.share;

import static app.oauth.OpenPlatformKeys.QQ_APP_ID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misavik.nianhua.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Share to QQ
 */
public class QqShareManager {

    private static QqShareManager instance;

    private Tencent tencent;

    public static QqShareManager getInstance() {
        if (null == instance) {
            instance = new QqShareManager();
        }
        return instance;
    }

    public void shareToQQ(Activity activity) {
        // Replaced on every share, so the field always holds the client from the latest call.
        tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());

        Bundle params = new Bundle();
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,
                activity.getString(R.string.qq_share_url));
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,
                activity.getString(R.string.share_title));
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,
                activity.getString(R.string.share_detail));
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME,
                activity.getString(R.string.app_name) + QQ_APP_ID);

        tencent.shareToQQ(activity, params, new QqShareListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE   // QQ->QQ
                || requestCode == com.tencent.connect.common.Constants.REQUEST_QZONE_SHARE) { // QQ->QZone
            if (resultCode == Activity.RESULT_OK) {
                // A new listener is made per result; since the listener holds no state, it need
                // not be the one passed to shareToQQ.
                Tencent.handleResultData(data, new QqShareListener());
            }
        }
    }

    private class QqShareListener implements IUiListener {

        /**
         * Empty hook that receives the completion JSON.
         */
        protected void handleResult(JSONObject jsonResult) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // The cast assumes the SDK delivers a JSONObject; any other type would throw
            // ClassCastException.
            JSONObject jsonResult = (JSONObject) response;
            handleResult(jsonResult);
        }

        @Override
        public void onError(UiError error) {
        }
    }

}
