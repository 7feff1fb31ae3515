/*
 * Shows the signed-in user's profile header and a menu of entry rows, opening a screen for each
 * row or starting a version check. initViews binds every view to this fragment as click listener,
 * and onResume refreshes the header from the session each time the fragment returns to the
 * foreground. The user field is the shared state: showUserInfo and bindViews set it from
 * SessionManager, and onClick reads it to send a user with no session to LoginUI instead of the
 * account pages. The version check posts the platform to the server and, when the server reports a
 * newer build, starts UpdateDownloader with the returned URL and name.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.UpdateDownloader;

import image.ImageLoader;

import session.SessionManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.TemplateBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.AboutUI;
import com.misavik.nianhua.ui.AccountManagerUI;
import com.misavik.nianhua.ui.ActiveCenterUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MessageUI;
import com.misavik.nianhua.ui.MyAppraiseUI;
import com.misavik.nianhua.ui.MyCollectionUI;
import com.misavik.nianhua.ui.SystemSettingUI;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.ui.bean.Version;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.DeviceInfo;

import network.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class MineFrag extends TemplateBaseFragment implements
        View.OnClickListener {
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView noteView;

    private View myCollectView;
    private View myNoteView;
    private View myMessageView;
    private View activeView;
    private View sysSettingView;
    private View aboutView;
    private View updateView;

    /**
     * Last user read from SessionManager; null means no session, which makes onClick route the
     * account rows to LoginUI.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Looks up the header views and the seven menu rows in the inflated layout and registers this
     * fragment as the click listener of each, so every tap ends in onClick. It also reads the
     * session user so the field is set before the first onResume.
     */
    private void bindViews(final View view) {

        user = SessionManager.getInstance().getUser();

        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(this);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        nicknameView.setOnClickListener(this);
        noteView = (TextView) view.findViewById(R.id.tv_note);
        noteView.setOnClickListener(this);

        myCollectView = view.findViewById(R.id.rlMyCollect);
        myCollectView.setOnClickListener(this);
        myNoteView = view.findViewById(R.id.rlMyNote);
        myNoteView.setOnClickListener(this);
        myMessageView = view.findViewById(R.id.rlMyMessage);
        myMessageView.setOnClickListener(this);
        activeView = view.findViewById(R.id.rlActive);
        activeView.setOnClickListener(this);
        sysSettingView = view.findViewById(R.id.rlSysSetting);
        sysSettingView.setOnClickListener(this);
        aboutView = view.findViewById(R.id.rlAbout);
        aboutView.setOnClickListener(this);
        updateView = view.findViewById(R.id.rlUpdate);
        updateView.setOnClickListener(this);
    }

    /**
     * Re-reads the session each time, so after the user logs in through LoginUI and comes back,
     * the new nickname and avatar appear. With no user, the default avatar and the login/register
     * prompt are shown, the gender icon is cleared and the note line hidden; otherwise the avatar
     * is loaded and the drawable to the right of the nickname is picked from isFemale.
     */
    private void showUserInfo() {
        user = SessionManager.getInstance().getUser();

        if (user == null) {
            avatarView.setImageResource(R.mipmap.default_avarta);
            nicknameView.setText(R.string.login_register);
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            noteView.setVisibility(View.GONE);
        }else{
            ImageLoader.getInstance().loadAvatar(getActivity(), user.getAvatar(), avatarView);
            nicknameView.setText(user.getNickname());
            noteView.setVisibility(View.VISIBLE);
            if (user.isFemale()) {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.img_female, 0);
            } else {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.img_male, 0);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
    }

    /**
     * Calling showUserInfo here rather than only in initViews keeps the header and the user field
     * current after a login or logout done in another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUserInfo();
    }

 // 检测更新
    private void checkVersion() {
        // The server picks the release by the platform value from AppConstants.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app", AppConstants.DEVICE_PLATFORM);

        TypeToken<BaseServerResponse<Version>> responseType = new TypeToken<BaseServerResponse<Version>>() {
        };
        RequestFactory.requestPlain(Request.CHECK_VERSION, params, responseType,
                new Response.Listener<BaseServerResponse<Version>>() {
                    @Override
                    public void onResponse(BaseServerResponse<Version> response) {
                    	if (null != response && response.isSuccess()) {
                    		Version v = response.data;
                    		// A reply that carries a Version with an empty version string cannot
                    		// be compared, so only an error toast is shown.
                    		if (null!=v && TextUtils.isEmpty(v.getVersion())) {
                                TemplateBaseActivity.showToast(R.string.version_info_error);
                                return;
                            }else {
                            	if (null != v ) {
                                    // The version string is read as an integer build number and
                                    // handed to DeviceInfo.hasNewVersion with the fragment's
                                    // activity; for example, a reply of "12" is compared as 12.
                                    int version = Integer.parseInt(v.getVersion());
                                    if (DeviceInfo.hasNewVersion(getActivity(), version)) {
                                        TemplateBaseActivity.showToast(R.string.has_update);
                                        new UpdateDownloader(v.getUrl(), v.getName(), getActivity()).start();
                                    } else {
                                        TemplateBaseActivity.showToast(R.string.no_update);
                                    }
								}
							}

                        }else{
                        	// Failed or null replies show the message getErrorMessage builds from
                        	// the response; transport errors go to the ErrorListener below
                        	// instead.
                        	TemplateBaseActivity.showToast(getErrorMessage(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	TemplateBaseActivity.showNetworkError(error);
                    }
                });
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void onClick(View v) {
        // Each account row resolves its target at tap time, so the same row opens LoginUI while
        // signed out and its own page once the user field is set.
        Class clazz = null;
        if (v.getId() == R.id.rlActive) {
            clazz = user == null ? LoginUI.class : ActiveCenterUI.class;
            startActivity(new Intent(getActivity(), clazz));
        } else if (v.getId() == R.id.rlMyCollect) {
            clazz = user == null ? LoginUI.class : MyCollectionUI.class;
            startActivity(new Intent(getActivity(), clazz));
        } else if (v.getId() == R.id.rlMyNote) {
            clazz = user == null ? LoginUI.class : MyAppraiseUI.class;
            startActivity(new Intent(getActivity(), clazz));
        } else if (v.getId() == R.id.rlMyMessage) {
            clazz = user == null ? LoginUI.class : MessageUI.class;
            startActivity(new Intent(getActivity(), clazz));
        } else if (v.getId() == R.id.user_avatar
                || v.getId() == R.id.tv_nickname || v.getId() == R.id.tv_note) {
            clazz = user == null ? LoginUI.class : AccountManagerUI.class;
            startActivity(new Intent(getActivity(), clazz));
        } else if (v.getId() == R.id.rlSysSetting) {
            // Settings and about open without any session check.
            startActivity(new Intent(getActivity(), SystemSettingUI.class));
        } else if (v.getId() == R.id.rlAbout) {
            startActivity(new Intent(getActivity(), AboutUI.class));
        } else if (v.getId() == R.id.rlUpdate) {
            // The update row opens no screen; it runs the network check above.
            checkVersion();
        }
    }
}
