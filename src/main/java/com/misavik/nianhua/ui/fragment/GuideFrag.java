/*
 * Splash screen: chooses a bundled or saved image, then on each start launches UpdateService and,
 * 2000 ms later, opens MainUI and finishes itself. The activity saved in onAttach is the context
 * for both intents, and each delayed launch checks isAdded first.
 */
package com.misavik.nianhua.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.service.UpdateService;
import com.misavik.nianhua.util.BitmapUtil;
import com.misavik.nianhua.util.UserPreferences;

/**
 * 引导页
 */
public class GuideFrag extends TemplateBaseFragment {
	/**
	 * Stored in onAttach and used as the context for both intents.
	 */
	private Activity activity;
	private ImageView splashImage;
	private Handler handler = new Handler();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_guide;
	}

	@Override
	protected void initViews(View view) {
		splashImage = (ImageView) view.findViewById(R.id.ivStart);
		Bitmap guide = BitmapUtil.loadGuideImage();
		// A guide time of 0 uses the bundled image as the background; otherwise the saved bitmap
		// is used, and nothing is set if it is null.
		if (UserPreferences.getInstance().getGuideTime() == 0) {
			splashImage.setBackgroundResource(R.mipmap.guide);
		} else if (guide != null) {
			splashImage.setImageBitmap(guide);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		startUpdateService();
		scheduleMainStart();// 2s后才打开主界面
	}

	/**
	 * 启动更新服务
	 */
	private void startUpdateService() {
		// Skips starting the service when the fragment is not attached.
		if (isAdded()) {
			Intent intent = new Intent(activity, UpdateService.class);
			activity.startService(intent);
		}
	}

	/**
	 * 定时启动主界面
	 */
	private void scheduleMainStart() {
		// A start that comes back within the 2 s replaces the one still waiting.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the fragment has been detached when the delay ends, a toast replaces the
				// navigation.
				if (isAdded()) {
					Intent intent = new Intent(activity, MainUI.class);
					startActivity(intent);
					finishWithoutResult();

				} else {
					TemplateBaseActivity.showToast("is not added");
				}

			}
		}, 2000);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
