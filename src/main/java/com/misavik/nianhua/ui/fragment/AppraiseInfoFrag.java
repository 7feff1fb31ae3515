/*
 * Shows one saved appraisal. initViews reads the id from the host activity's intent and requests
 * that appraisal from the server. A successful reply fills a list header with the photo, the
 * user's avatar, name, time and area, and one inflated row for each growing-info field of the
 * matched Knowledge. The result is kept in appraiseResult, which the top bar's share action reads;
 * until it is set, sharing shows an error toast. The list below the header uses a single
 * CommentAdapter, and pull-to-refresh is disabled.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.adapter.CommentAdapter;
import com.misavik.nianhua.ui.bean.AppraiseResult;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Comment;
import com.misavik.nianhua.ui.bean.Knowledge;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.AppContextHolder;
import com.misavik.nianhua.util.DateUtil;
import com.misavik.view.TopBar;
import com.misavik.view.roundedImageView.RoundedImageView;
import com.misavik.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.RequestFactory;

import app.share.WeChatShareManager;

public class AppraiseInfoFrag extends BasePullToRefreshListFragment {

	/**
	 * Created on first use by createAdapter and reused afterwards, so every call returns the same
	 * instance that loadAppraiseResult later fills.
	 */
	private CommentAdapter commentAdapter;

	private TextView nameText;
	private TextView appraiseNameText;
	private TextView userText, descriptionText, locationText;
	private RoundedImageView avatarImage;
	private ImageView appraisePic;
	/**
	 * Null until a successful response with a non-null payload is stored; the share listener
	 * checks it before building the message.
	 */
	private AppraiseResult appraiseResult;
	private LinearLayout infoLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_appraise_info;
	}

	@Override
	protected void initViews(View fragmentView) {
		super.initViews(fragmentView);
		// Falls back to 0 when the intent carries no appraise_id extra, and the request is then
		// sent with id 0.
		int appraiseId = getActivity().getIntent().getIntExtra("appraise_id", 0);
		loadAppraiseResult(appraiseId);
	}

	/**
	 * Stores the header's views in fields; showAppraiseInfo writes into them, so this must run
	 * before a response is shown.
	 */
	private void bindHeaderViews(View view) {
		descriptionText = (TextView) view.findViewById(R.id.tv_appraiser_info);
		nameText = (TextView) view.findViewById(R.id.tv_name);
		appraiseNameText = (TextView) view.findViewById(R.id.tv_appraise_name);
		infoLayout = (LinearLayout) view.findViewById(R.id.llAppraiseInfo);

		avatarImage = (RoundedImageView) view.findViewById(R.id.ivAvatar);
		userText = (TextView) view.findViewById(R.id.tvUser);
		locationText = (TextView) view.findViewById(R.id.tvLocation);
		appraisePic = (ImageView) view.findViewById(R.id.ivAppraise);

		TopBar titleBar = (TopBar) view.findViewById(R.id.topBar);
		titleBar.setTopbarListener(new TopBar.TopBarListener() {
			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onLeftClick(View view) {
				finishWithoutResult();
			}

			@Override
			public void onRightClick(View view) {
				ShareDialog.getInstance().show(getActivity(), new ShareDialog.ShareListener() {
					@Override
					public void onShareSelected(int type) {
						if (appraiseResult != null) {
							String shareUrl = appraiseResult.getShare();
							// The share link is substituted into the share_content format string,
							// so the shared text also carries the URL.
							String content = String.format(getString(R.string.share_content), shareUrl);
							// Types 0 and 1 both share the link as a web page and differ only in
							// the final boolean passed; type 2 opens an SMS draft; any other type
							// does nothing.
							if (type == 0) {
								WeChatShareManager.getInstance().shareWebpage(getActivity(), shareUrl, content, false);
							} else if (type == 1) {
								WeChatShareManager.getInstance().shareWebpage(getActivity(), shareUrl, content, true);
							} else if (type == 2) {
								sendSms(content);
							}
						} else {
							TemplateBaseActivity.showToast("分享信息有误");
						}
					}
				}, null);
			}

		});

	}

	/**
	 * Called only after a successful load with non-null Knowledge; it relies on the result also
	 * having non-null user info.
	 */
	private void showAppraiseInfo(Knowledge knowledge, AppraiseResult appraiseResult) {

		ImageLoader.getInstance().loadBanner(getActivity(), appraiseResult.getPic(), appraisePic);

		User userInfo = appraiseResult.getUserinfo();
		ImageLoader.getInstance().loadEmptyPhotoCircle(getActivity(), appraiseResult.getUserinfo().getAvatar(),
				avatarImage);
		userText.setText(
				String.format(getString(R.string.appraise_info), userInfo.getNickname(), DateUtil.formatTime(appraiseResult.getUpdate_time(), 3)));
		nameText.setText(knowledge.getPreferred_common_name());
		// An empty or null area hides the location text but keeps its space, because INVISIBLE is
		// used rather than GONE.
		if (TextUtils.isEmpty(appraiseResult.getArea())) {
			locationText.setVisibility(View.INVISIBLE);
		} else {
			locationText.setVisibility(View.VISIBLE);
		}

		locationText.setText(appraiseResult.getArea());

		appraiseNameText.setText(String.format(getString(R.string.appraise_name), knowledge.getPreferred_common_name()));
		descriptionText.setText("\t" + knowledge.getDescription());

		// Eight values in a fixed order; entry i is paired with flags[i] and rows[i], so both
		// resource arrays need at least eight entries in the same order.
		String[] growInfos = new String[] { knowledge.getGrowth(), knowledge.getBlooming(), knowledge.getPruning(),
				knowledge.getPests(), knowledge.getInteresting(), knowledge.getHardiness_zone_min(),
				knowledge.getHardiness_zone_max(), knowledge.getDescription() };

		String[] flags = getResources().getStringArray(R.array.flag_array);
		String[] rows = getResources().getStringArray(R.array.row_array);

		// Rows are only appended to infoLayout; nothing here removes earlier ones.
		for (int i = 0; i < growInfos.length; i++) {
			View view = View.inflate(getActivity(), R.layout.layout_appraise_info, null);
			fillGrowItem(view, growInfos, flags, rows, i);
			LinearLayout.LayoutParams params = AppContextHolder.createItemLayoutParams();
			infoLayout.addView(view, params);
		}
	}

	private void fillGrowItem(View view, String[] growInfos, String[] flags, String[] rows, int position) {
		TextView flag = (TextView) view.findViewById(R.id.tvGrowFlag);
		flag.setText(flags[position]);

		TextView row = (TextView) view.findViewById(R.id.tvAppraiseGrow);
		row.setText(rows[position]);

		TextView description = (TextView) view.findViewById(R.id.tvGrowInfo);
		description.setText("\t\t" + growInfos[position]);

	}

	private List<Comment> emptyComments() {
		return new ArrayList<Comment>();
	}

	@Override
	protected View createHeaderView() {
		return createHeader();
	}

	private View createHeader() {
		// Inflated with a null parent, and its views are bound straight away so the fields are set
		// as soon as the header exists.
		View header = View.inflate(getActivity(), R.layout.appraise_info_header,
				null);
		bindHeaderViews(header);
		return header;
	}

	@Override
	protected int getContainerId() {
		return R.id.list;
	}

	@Override
	protected int getDividerHeight() {
		return super.getDividerHeight();
	}

	@Override
	protected BaseAdapter createAdapter(ViewGroup viewGroup) {
		// Casts the container to ListView; getContainerId points at R.id.list, which must
		// therefore be a ListView.
		return createAdapter((ListView) viewGroup);
	}

	protected CommentAdapter createAdapter(ListView listView) {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(getActivity());
		}

		return commentAdapter;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Pull-to-refresh is off; the list is filled only by the load in loadAppraiseResult.
		return PullToRefreshBase.Mode.DISABLED;
	}

	private void loadAppraiseResult(int id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		// An anonymous subclass, so Gson keeps the full generic type
		// BaseServerResponse<AppraiseResult> for parsing.
		TypeToken listType = new TypeToken<BaseServerResponse<AppraiseResult>>() {
		};
		RequestFactory.requestPlain(Request.APPRAISE_RESULT, param, listType,
				new Response.Listener<BaseServerResponse<AppraiseResult>>() {
					@Override
					public void onResponse(BaseServerResponse<AppraiseResult> response) {
						// Three outcomes: success with Knowledge shows the details; success
						// without Knowledge, or any null or failed response, shows a toast and
						// closes the screen; a network error only shows the error and leaves the
						// screen open.
						if (response != null && response.isSuccess() && response.data != null) {
							appraiseResult = response.data;
							Knowledge knowledge = appraiseResult.getKnowledge();
							if (knowledge != null) {
								showAppraiseInfo(knowledge, appraiseResult);
								// The comment adapter is given an empty list; no comments are
								// requested here.
								BaseAdapterViewFragment.refreshData(emptyComments(), commentAdapter);
								setRefreshing(true);
							}else {
								TemplateBaseActivity.showToast(R.string.knowledge_info_error);
								finishWithoutResult();
							}
						} else {
							TemplateBaseActivity.showToast(getErrorMessage(response));
							finishWithoutResult();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TemplateBaseActivity.showNetworkError(error);
					}
				});
	}

	private void sendSms(String contents) {
		// The smsto: URI names no recipient; the text goes in the sms_body extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", contents);
		startActivityForResult(intent, 1002);
	}
}
