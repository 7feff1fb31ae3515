/*
 * Runs a new plant appraisal for an image whose path arrives in the intent. The image is decoded,
 * shown in the header, encoded as a base64 PNG data URI and posted with the current location and
 * user token. While waiting, and after an empty or failed reply, an image placeholder replaces the
 * list; a non-empty reply lists the candidate Knowledge entries with their count. The user may
 * mark at most one candidate. The apply button then saves it against the returned apply id and
 * opens the appraisal detail screen, or closes the screen when nothing is marked.
 * selectedKnowledge and appraiseResponse are the state shared by the list, the back button and the
 * save request.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.adapter.KnowledgeAdapter;
import com.misavik.nianhua.ui.bean.AppraiseResponse;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Knowledge;
import com.misavik.nianhua.ui.bean.LocationInfo;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.BitmapUtil;
import com.misavik.nianhua.util.UserPreferences;
import com.misavik.view.TopBar;
import com.misavik.widget.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listener.OnItemSelectListener;

import network.RequestFactory;

public class AppraiseResponseFrag extends BasePullToRefreshListFragment
		implements View.OnClickListener {

	/**
	 * Set by buildImageData and then displayed by initHeader; it stays null if decoding fails.
	 */
	private Bitmap photo;
	/**
	 * The last candidate tapped into the selected state. It is not reset when that candidate is
	 * deselected, so callers also check getSelected().
	 */
	private Knowledge selectedKnowledge;
	private LocationInfo location;
	/**
	 * Set from a successful start response; saveResult reads its apply id, and saving is only
	 * reachable once results have been listed.
	 */
	private AppraiseResponse appraiseResponse;
	private KnowledgeAdapter knowledgeAdapter;
	private ImageView emptyView;
	private TextView applyButton;
	private TopBar topBar;
	private TextView responseNumText;

	@Override
	protected int getContainerId() {
		return R.id.list;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_appraise_response;
	}

	@Override
	protected void initViews(View fragmentView) {
		super.initViews(fragmentView);
		((TopBar) fragmentView.findViewById(R.id.topBar)).setTopbarListener(new TopBar.TopBarListener() {
			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onLeftClick(View view) {
				// With a selected result, this shows a confirmation dialog whose positive button
				// closes the screen. With none, the screen closes directly.
				if (selectedKnowledge == null) {
					finishWithoutResult();
				} else {
					// selectedKnowledge can be non-null yet deselected; in that case the screen
					// closes without asking.
					if (selectedKnowledge.getSelected()) {
						CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
								getActivity());
						dialogBuilder.setTitle("提示");
						dialogBuilder.setMessage("您已选择鉴定结果，确定放弃该选择吗？");
						dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finishWithoutResult();
							}
						});
						dialogBuilder.setNegativeButton("取消", null);
						dialogBuilder.create().show();
					} else {
						finishWithoutResult();
					}
				}
			}

			@Override
			public void onRightClick(View view) {
			}

		});
		emptyView = (ImageView) fragmentView.findViewById(R.id.iv_empty_view);
		applyButton = (TextView) fragmentView.findViewById(R.id.tvApplyAppraise);
		applyButton.setOnTouchListener(primaryTouchListener);
		applyButton.setOnClickListener(this);
		location = LocationInfo.getInstance();
		ListView listView=(ListView) getContainer();
		// Single-choice mode on the ListView; the selection state that counts is kept on the
		// Knowledge items by the listener in showResults.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Order matters: buildImageData sets photo before initHeader displays it, initHeader sets
		// responseNumText before showEmptyState uses it, and the request starts only after the
		// waiting state is shown.
		String imgData= buildImageData();
		initHeader(fragmentView);
		startAppraise(imgData);
	}

	// Encodes the picked image as a PNG data URI for upload
	private String buildImageData() {
		String imagePath = getActivity().getIntent().getStringExtra("img_path");
		StringBuilder imgData = new StringBuilder(10000);
		photo = BitmapUtil.decodeLargeImage(imagePath);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String encodeImage = null;
		// If the image cannot be decoded, nothing is appended and an empty string is sent as the
		// apply value.
		if (photo != null) {
			// For PNG, Bitmap.compress ignores the quality argument because the format is
			// lossless.
			photo.compress(Bitmap.CompressFormat.PNG, AppConstants.IMAGE_QUALITY, outputStream);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				byte[] bytes = outputStream.toByteArray();
				// Base64.DEFAULT inserts line breaks into the output, and those stay inside the
				// data URI.
				encodeImage = new String(Base64.encode(bytes, Base64.DEFAULT));
			}

			imgData.append("data:image/png;base64,");
			imgData.append(encodeImage);
		}
		return imgData.toString();
	}

	private void initHeader(View view) {
		ImageView image=((ImageView) view.findViewById(R.id.ivHeader));
		image.setImageBitmap(photo);
		responseNumText=(TextView) view.findViewById(R.id.tvResponseNum);
		// true selects the waiting look: the apply button is hidden and the waiting image replaces
		// the list.
		showEmptyState(true);
	}

	protected KnowledgeAdapter createAdapter(ListView viewGroup) {
		if (knowledgeAdapter == null) {
			knowledgeAdapter = new KnowledgeAdapter(getActivity());
		}
		return knowledgeAdapter;
	}

	@Override
	protected int getDividerHeight() {
		return (int) getResources().getDimension(R.dimen.list_divider);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected BaseAdapter createAdapter(ViewGroup viewGroup) {
		return createAdapter((ListView) viewGroup);
	}
	
	private void startAppraise(String imgData) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Latitude is sent as x and longitude as y, with the city as area.
		param.put("x", location.getLatitude());
		param.put("y", location.getLongitude());
		param.put("area", location.getCity());
		param.put("apply", imgData);
		param.put("token", UserPreferences.getInstance().getToken());
		TypeToken listType = new TypeToken<BaseServerResponse<AppraiseResponse>>() {
		};
		RequestFactory.requestPlain(Request.START_APPRAISE, param, listType,
				new Response.Listener<BaseServerResponse<AppraiseResponse>>() {
					@Override
					public void onResponse(BaseServerResponse<AppraiseResponse> response) {
						if (response != null && response.isSuccess() && response.data != null) {
							appraiseResponse=response.data;
							ArrayList<Knowledge> knowledges=appraiseResponse.getKnowledge();
							// A null or empty candidate list is displayed like a failure: the
							// no-result placeholder with the apply button visible.
							if (knowledges!=null &&knowledges.size()>0) {
								showResults(knowledges);
							}else {
								showEmptyState(false);
							}
						} else {
							TemplateBaseActivity.showToast(getErrorMessage(response));
							showEmptyState(false);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showEmptyState(false);
						TemplateBaseActivity.showNetworkError(error);
					}
				});
	}

	/**
	 * Both modes hide the count and the list and register emptyView as the list's empty view. The
	 * flag only picks the button visibility and the image: true while waiting, false for no
	 * result.
	 */
	private void showEmptyState(boolean flag) {
		responseNumText.setVisibility(View.GONE);
		((ListView)getContainer()).setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		((ListView)getContainer()).setEmptyView(emptyView);
		if (flag) {
			applyButton.setVisibility(View.GONE);
			emptyView.setBackgroundResource(R.mipmap.appraiseing_empty_view);
		} else {
			applyButton.setVisibility(View.VISIBLE);
			emptyView.setBackgroundResource(R.mipmap.appraise_noresult_emtpy_view);
		}
	}

	private void showResults(ArrayList<Knowledge> knowledges) {
		emptyView.setVisibility(View.GONE);
		((ListView)getContainer()).setEmptyView(null);
		((ListView)getContainer()).setVisibility(View.VISIBLE);
		applyButton.setVisibility(View.VISIBLE);
		responseNumText.setVisibility(View.VISIBLE);
		// The count is passed as a string; for example, three candidates put "3" into the
		// appraise_response_num text.
		responseNumText.setText(String.format(getResources().getString(R.string.appraise_response_num), String.valueOf(knowledges.size())));
		refreshData(knowledges, knowledgeAdapter);
		setRefreshing(true);
		knowledgeAdapter.setOnItemSelectListener(new OnItemSelectListener() {
			
			@Override
			public void onItemSelected(int selectedPosition) {
				// Only one result can be selected; tapping it again clears the selection
				int size=knowledgeAdapter.getData().size();
				for (int i = 0; i < size; i++) {
					Knowledge knowledge=knowledgeAdapter.getData().get(i);
					// Example with three items and none selected: tapping 1 selects item 1 and
					// sets the save text. Tapping 2 clears item 1 in the else branch and selects
					// 2. Tapping 2 again clears it and restores the no-result text, while
					// selectedKnowledge still points at item 2.
					if (i==selectedPosition) {
						if (knowledge.getSelected()) {
							applyButton.setText(R.string.no_appraise_result);
							knowledge.setSelected(false);
						}else {
							applyButton.setText(R.string.save_appraise_result);
							knowledge.setSelected(true);
							selectedKnowledge=knowledge;
						}
					}else {
						knowledge.setSelected(false);
					}
				}
				// Rebinds the rows so they reflect the selection flags just changed.
				knowledgeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void saveResult(Knowledge knowledge) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("knowledge_id", knowledge.getId());
		// The apply id ties the chosen candidate to the appraisal created by startAppraise.
		param.put("apply_id", appraiseResponse.getApply_id());
		param.put("token", UserPreferences.getInstance().getToken());
		TypeToken listType = new TypeToken<BaseServerResponse<Object>>() {
		};
		RequestFactory.requestPlain(Request.SAVE_APPRAISE_RESULT, param, listType,
				new Response.Listener<BaseServerResponse<Object>>() {
					@Override
					public void onResponse(BaseServerResponse<Object> response) {
						if (response != null && response.isSuccess()) {
							Intent intent=new Intent(getActivity(), AppraiseInfoUI.class);
							// The apply id is passed as appraise_id, the extra key
							// AppraiseInfoFrag reads when it loads an appraisal.
							intent.putExtra("appraise_id", appraiseResponse.getApply_id());
							startActivity(intent);
							// This screen closes only after the detail screen is started; on
							// failure it stays open with a toast.
							finishWithoutResult();
						} else {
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

     @Override
     public void onClick(View view) {
          if (view.getId() == R.id.tvApplyAppraise) {
			// A stale selectedKnowledge that has been deselected counts as no choice: a toast is
			// shown and the screen closes without saving.
			if (selectedKnowledge != null && selectedKnowledge.getSelected()) {
				saveResult(selectedKnowledge);
			} else {
				TemplateBaseActivity.showToast(R.string.apply_appraise_submit_info);
				finishWithoutResult();
			}
		}
     }

}
