/*
 * Shows one article and its comments. The header's web view loads the article page for the id in
 * the launching intent. When that page finishes, loadDetail fetches the article's details and
 * comments, and two seconds later fills the comment list and sets the favourite icon. The top bar
 * shares the article (WeChat or SMS) or toggles the favourite after a confirmation dialog. Sending
 * a comment posts it and appends a local copy. currentUser is re-read in onResume, and both
 * commenting and favouriting open LoginUI while it is null.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.share.WeChatShareManager;

import session.SessionManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.adapter.CommentAdapter;
import com.misavik.nianhua.ui.bean.ArticleDetail;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Comment;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.UserPreferences;
import com.misavik.view.TopBar;
import com.misavik.widget.CustomDialog;
import com.misavik.widget.CustomWebView;
import com.misavik.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import network.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章详情页面
 */
public class ArticleDetailFrag extends BasePullToRefreshListFragment {

	/**
	 * Created lazily by getOrCreateAdapter and shared by loadDetail, postComment and
	 * clearCommentInput.
	 */
	private CommentAdapter commentAdapter;
	/**
	 * Set from the "article_id" intent extra in buildHeaderView; it is 0 when the extra is absent.
	 */
	private int articleId;
	private CustomWebView webView;
	private EditText commentInput;
	private View commentLayout;
	/**
	 * Null means no logged-in user; replaced on every onResume.
	 */
	private User currentUser;
	/**
	 * Null until the first successful detail response, so share and favourite taps do nothing
	 * useful before then.
	 */
	private ArticleDetail articleDetail;
	private TopBar topBar;
	/**
	 * Set by the first loadDetail call and never cleared in this class, so only the first finished
	 * page load issues a detail request.
	 */
	private boolean requesting = false;

	@Override
	protected BaseAdapter createAdapter(ViewGroup container) {
		return getOrCreateAdapter((ListView) container);
	}

	@Override
	protected int getContainerId() {
		return R.id.list;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_article_detail;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		topBar = (TopBar) view.findViewById(R.id.topBar);
		topBar.setTopbarListener(new TopBar.TopBarListener() {

			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onRightClick(View view) {
				// Both right-side views report here and are told apart by view id.
				if (view.getId() == R.id.iv_right_image) {
					showShareDialog();
				} else if (view.getId() == R.id.ivCollection) {
					if (currentUser == null) {
						Intent intent = new Intent(getActivity(), LoginUI.class);
						startActivity(intent);
					} else {
						// When details have not loaded yet, neither dialog opens and the tap is
						// ignored.
						if (articleDetail != null && articleDetail.isFav()) {
							showRemoveDialog();
						} else if (articleDetail != null && !articleDetail.isFav()) {
							showConfirmDialog();
						}
					}
				}

			}

			@Override
			public void onLeftClick(View view) {
				finishWithoutResult();
			}
		});

		commentInput = (EditText) view.findViewById(R.id.etContent);
		TextView sendBtn = (TextView) view.findViewById(R.id.ivSend);
		// Clicks go to this fragment's onClick, which matches on R.id.ivSend.
		sendBtn.setOnTouchListener(primaryTouchListener);
		sendBtn.setOnClickListener(this);
	}

	@Override
	protected View createHeaderView() {
		return buildHeaderView();
	}

	private View buildHeaderView() {
		// articleId is assigned here, so the header must be built before onPageFinished can call
		// loadDetail with it.
		articleId = getActivity().getIntent().getIntExtra("article_id", 0);
		View view = View.inflate(getActivity(), R.layout.article_detail_header, null);
		commentLayout = view.findViewById(R.id.llComment);
		// Stays hidden until a response or a posted comment leaves at least one comment in the
		// list.
		commentLayout.setVisibility(View.GONE);
		webView = (CustomWebView) view.findViewById(R.id.webView);
		webView.setListView((ListView) getContainer());
		// The id is formatted into the Request.ARTICLE_SHARE template, the same page the web view
		// shows.
		webView.loadUrl(String.format(Request.ARTICLE_SHARE, articleId));
		webView.setWebViewClient(new WebViewClient() {

			// 页面内链接不跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning true for every request keeps the web view on the article page when a
				// link is tapped.
				return true;
			}

			// 页面加载完成后再加载文章信息和评论
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished runs again after each reload from onResume, but the requesting
				// flag stops a second detail request.
				loadDetail(articleId);
			}

		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read here so a user who just logged in through LoginUI can comment and favourite at
		// once.
		currentUser = SessionManager.getInstance().getUser();
		if (webView != null) {
			webView.reload();
		}
	}

	protected CommentAdapter getOrCreateAdapter(ListView listView) {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(getActivity());
		}
		return commentAdapter;
	}

	/**
	 * 加载文章信息
	 */
	private void loadDetail(int articleId) {
		// Second and later calls return without any request.
		if (requesting) {
			return;
		}
		this.requesting = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The token is added only when one is stored, so a guest can still load the article.
		if (!TextUtils.isEmpty(UserPreferences.getInstance().getToken())) {
			params.put("token", UserPreferences.getInstance().getToken());
		}

		params.put("id", articleId);
		// The anonymous subclass keeps the generic type, so the body is parsed as
		// BaseServerResponse<ArticleDetail>.
		TypeToken rt = new TypeToken<BaseServerResponse<ArticleDetail>>() {
		};
		RequestFactory.requestPlain(Request.ARTICLE_DETAIL, params, rt, new Response.Listener<BaseServerResponse<ArticleDetail>>() {

			@Override
			public void onResponse(final BaseServerResponse<ArticleDetail> response) {
				// All three must hold. A null response, a failure flag or missing data closes the
				// screen and shows getErrorMessage's text.
				if (response != null && response.isSuccess() && response.data != null) {
					articleDetail = response.data;
					final List<Comment> comments = articleDetail.getComments();
					if (comments != null) {
						// A no-argument Handler posts to the calling thread's looper, and the list
						// update runs 2000 ms after the response.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								BaseAdapterViewFragment.refreshData(comments, commentAdapter);
								setRefreshing(true);
								updateCollectionIcon();
								// For example, zero comments keeps the comment section GONE and
								// three comments make it VISIBLE.
								commentLayout.setVisibility(comments.size() > 0 ? View.VISIBLE : View.GONE);
							}
						}, 2000);

					} else {
						// A successful response whose comment list is null is treated as bad data:
						// toast, then close.
						TemplateBaseActivity.showToast(R.string.knowledge_info_error);
						finishWithoutResult();
					}
				} else {
					finishWithoutResult();
					TemplateBaseActivity.showToast(getErrorMessage(response));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				finishWithoutResult();
				TemplateBaseActivity.showNetworkError(error);
			}

		});
	}

	/**
	 * 发送评论
	 */
	private void postComment(int articleId, final String content) {
		// The token is sent without an emptiness check because onClick only calls this when
		// currentUser is non-null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid", articleId);
		params.put("content", content);
		params.put("token", UserPreferences.getInstance().getToken());
		TypeToken rt = new TypeToken<BaseServerResponse<Object>>() {
		};
		RequestFactory.requestPlain(Request.ARTICLE_COMMENT, params, rt, new Response.Listener<BaseServerResponse<Object>>() {

			@Override
			public void onResponse(BaseServerResponse<Object> response) {
				if (response != null && response.isSuccess()) {
					// The list is not refetched. A one-item list built from the input and the
					// current user is appended instead.
					BaseAdapterViewFragment.bindData(buildLocalComment(content), commentAdapter);
					setRefreshing(true);
					// Clearing runs only on success, so a failed send keeps the typed text.
					clearCommentInput();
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

	private void clearCommentInput() {
		commentInput.setText("");
		// Visibility is worked out again from the adapter size, so the first comment on an article
		// makes the section appear.
		commentLayout.setVisibility(commentAdapter.getData().size() > 0 ? View.VISIBLE : View.GONE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input's window token to close the soft keyboard.
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
	}

	@Override
	protected int getDividerHeight() {
		return 0;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Pull-to-refresh is disabled; the list changes only through loadDetail and postComment.
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSend:
			if (currentUser == null) {
				startActivity(new Intent(getActivity(), LoginUI.class));
			} else {
				// Only a truly empty string is rejected, so input made only of spaces is still
				// posted.
				if (TextUtils.isEmpty(commentInput.getText().toString())) {
					TemplateBaseActivity.showToast("评论内容不能为空");
				} else {
					postComment(articleId, commentInput.getText().toString());
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the comment in a list for bindData; only nickname, content and avatar are set, all
	 * taken from currentUser and the input.
	 */
	private List<Comment> buildLocalComment(String content) {
		List<Comment> comments = new ArrayList<Comment>();
		Comment c = new Comment();
		c.setNickname(currentUser.getNickname());
		c.setContent(content);
		c.setAvatar(currentUser.getAvatar());
		comments.add(c);
		return comments;
	}

	private void showShareDialog() {
		ShareDialog.getInstance().show(getActivity(), new ShareDialog.ShareListener() {

			@Override
			public void onShareSelected(int index) {
				// Index 0 and index 1 both call shareWebpage, differing only in the last flag
				// (false, then true). Index 2 opens SMS, and any other index does nothing.
				if (articleDetail != null) {
					String url = articleDetail.getShare();
					// Fills the share_content format string with the server-provided share URL.
					String content = String.format(getString(R.string.share_content), url);
					if (index == 0) {
						WeChatShareManager.getInstance().shareWebpage(getActivity(), url, content, false);
					} else if (index == 1) {
						WeChatShareManager.getInstance().shareWebpage(getActivity(), url, content, true);
					} else if (index == 2) {
						shareBySms(content);
					}
				} else {
					TemplateBaseActivity.showToast("分享信息有误");
				}

			}
		}, null);
	}

	/**
	 * 跳转到短信界面
	 */
	private void shareBySms(String content) {
		// "smsto:" with no number opens the messaging app with only the body filled in.
		Uri smsUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
		intent.putExtra("sms_body", content);
		startActivityForResult(intent, 1002);
	}

	/**
	 * 添加文章收藏
	 */
	private void addCollection(int aid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("token", UserPreferences.getInstance().getToken());
		TypeToken rt = new TypeToken<BaseServerResponse<Object>>() {
		};
		RequestFactory.requestPlain(Request.ADD_COLLECTION, params, rt, new Response.Listener<BaseServerResponse<Object>>() {

			@Override
			public void onResponse(BaseServerResponse<Object> response) {
				if (response != null && response.isSuccess()) {
					// The local flag flips only after the server confirms, so the icon always
					// reflects an accepted change.
					articleDetail.setFav(true);
					TemplateBaseActivity.showToast("收藏成功");
					updateCollectionIcon();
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

	/**
	 * 取消文章收藏
	 */
	private void removeCollection(int aid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("token", UserPreferences.getInstance().getToken());
		TypeToken rt = new TypeToken<BaseServerResponse<Object>>() {
		};
		RequestFactory.requestPlain(Request.DELETE_COLLETION, params, rt, new Response.Listener<BaseServerResponse<Object>>() {

			@Override
			public void onResponse(BaseServerResponse<Object> response) {
				if (response != null && response.isSuccess()) {
					articleDetail.setFav(false);
					updateCollectionIcon();
					TemplateBaseActivity.showToast("取消收藏成功！");
				} else {
					// Unlike the other handlers, this shows response.message directly, or a fixed
					// text when the response is null.
					TemplateBaseActivity.showToast(response != null ? response.message : "请求失败！");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				TemplateBaseActivity.showNetworkError(error);
				setRefreshing(false);
			}
		});
	}

	/**
	 * When details are not loaded yet, both branches are skipped and the icon stays as it was.
	 */
	private void updateCollectionIcon() {
		if (articleDetail != null && articleDetail.isFav()) {
			topBar.setCollectionRes(R.mipmap.ico_collect_pre);
		} else if (articleDetail != null && !articleDetail.isFav()) {
			topBar.setCollectionRes(R.mipmap.ico_collect_nor);
		}
	}

	/**
	 * 显示确认收藏对话框
	 */
	private void showConfirmDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定收藏该文章吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the id from the loaded details rather than the articleId field taken from
				// the intent.
				addCollection(articleDetail.getId());
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 显示确认取消收藏对话框
	 */
	private void showRemoveDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定取消该收藏吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeCollection(articleDetail.getId());
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

}
