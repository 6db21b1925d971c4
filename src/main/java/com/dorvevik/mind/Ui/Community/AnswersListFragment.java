/*
 * Shows one page of community questions and answers and grows it page by page, with the kind of
 * list chosen by the mainTab and subTab pair set through setTab. onActivityCreated restores the
 * tabs, finds the views, attaches listeners, then loads: pull-to-refresh resets the lastId cursor
 * to "0", and load-more sets it to the id of the last loaded item. Each response either replaces
 * or extends the shared models list, hands it to the adapter, and switches between the list and
 * the empty layout. Audio playing in the adapter is stopped on pause and whenever the visible hint
 * is queried.
 */
package com.dorvevik.mind.Ui.Community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.adapter.CommunityAnswerAdapter;
import com.dorvevik.mind.model.WeListenModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswersListFragment extends SupportBaseFragment {
	private ListView listView;
	private CommunityAnswerAdapter adapter;
	private RelativeLayout replyLayer;
	private LinearLayout questionsLayout;
	/**
	 * Together with subTab this picks the request: (1,0) and (1,1) load the public list with type
	 * "1" or "2", (2,0) and (2,1) load the user's own list with type "1" or "2", and any other
	 * pair loads nothing.
	 */
	private int mainTab = 0;
	private int subTab = 0;
	private ImageView closeView;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Paging cursor sent as last_id; "0" marks a first page, whose response replaces models
	 * instead of being appended to them.
	 */
	private String lastId = "0";
	/**
	 * The same list object is passed to the adapter on every response, so clearing or extending it
	 * changes what the list shows.
	 */
	private List<WeListenModel> models = new ArrayList<WeListenModel>();
	private LinearLayout emptyLayout;
	private TextView emptyText;
	private TextView emptyButton;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The reply layer only appears on tab (2,0) when the host activity reports a new notice.
		// getActivity is cast, so the host must be a CommunityActivity.
		// The pager hands the hint over before the page is attached, when getActivity() is null:
		// onActivityCreated hands it over again.
		if (isVisibleToUser && mainTab == 2 && subTab == 0 && getActivity() instanceof CommunityActivity
				&& ((CommunityActivity)getActivity()).newNotice) {
			// Waits 1000 ms, then fades the layer in over another 1000 ms; the runnable uses
			// replyLayer, which initViews sets.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					replyLayer.setVisibility(View.VISIBLE);
					AlphaAnimation anim = new AlphaAnimation(0, 1);
					anim.setDuration(1000);
					replyLayer.startAnimation(anim);
				}
			}, 1000);
		}
	}
	
	/**
	 * Every query of the hint also stops playback when the adapter's player is playing, clearing
	 * each model's play flag first so the rows redraw as not playing.
	 */
	public boolean getUserVisibleHint () {
		Logger.log("-------------------------------------------");
		if (adapter.player.isPlaying()) {
			for (int i = 0; i < models.size(); i++) {
				models.get(i).setPlay(false);
			}
			adapter.notifyDataSetChanged();
			adapter.player.stop();
		}
		return super.getUserVisibleHint();
	}

	/**
	 * The token is required here, unlike the public list, and is sent with the cursor and the
	 * type.
	 */
	private void loadMyAsks(String type, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("last_id", lastId);
		params.put("token", token);
		params.put("type", type);
		ApiClient.postWithUrl(getActivity(), "", false, this, params, ApiConfig.buildUrl("v1/sns/myAskList"),
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject json) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.refreshComplete();
						}
						refreshLayout.setLoadMoreEnable(true);
						if (null != json) {
							if (json.optInt("status") == 200) {
								JSONObject result = null;
								if ((result = json.optJSONObject("data")) != null) {
									List<WeListenModel> mList = WeListenModel.parceJson(result.optJSONArray("list"));
									if (mList != null && mList.size() != 0) {
										// A cursor of "0" means refresh or first load, so the old
										// items are dropped; an empty page leaves models
										// untouched.
										if (lastId.equals("0")) {
											models.clear();
											models.addAll(mList);
										} else {
											models.addAll(mList);
										}
									}
									// The end is reached when the server total equals the loaded
									// count or the page is shorter than 20; with a total of 45,
									// pages of 20, 20 and 5 give 45 items and a short page, so
									// load-more turns off.
									if (result.optInt("total") == models.size()
											|| (mList != null && mList.size() < 20)) {
										refreshLayout.loadMoreComplete(false);
									} else {
										refreshLayout.loadMoreComplete(true);
									}
									if (models != null && models.size() != 0) {
										emptyLayout.setVisibility(View.GONE);
										refreshLayout.setVisibility(View.VISIBLE);
										if (adapter == null) {
											adapter = new CommunityAnswerAdapter();
											adapter.setAnswers(models);
											listView.setAdapter(adapter);
										} else {
											adapter.setAnswers(models);
										}
									} else {
										refreshLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								} else {
									refreshLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}
							} else {
								// A status other than 200 stops load-more and shows the server's
								// msg, leaving the loaded items on screen.
								refreshLayout.setLoadMoreEnable(true);
								refreshLayout.loadMoreComplete(false);
								showToast(json.optString("msg"));
							}
						}
					}

					@Override
					public void requestError(RequestError error) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.refreshComplete();
						}
						refreshLayout.setLoadMoreEnable(true);
						refreshLayout.loadMoreComplete(false);
						// On a failed request the empty layout is shown, while the refresh
						// layout's visibility is left as it was.
						emptyLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	private void loadQuestions(String type) {
		Map<String, String> params = new HashMap<String, String>();
		// The public list is fetched without a token when no user is stored or the token is empty.
		if (getDbUser2() != null && !TextUtils.isEmpty(getDbUser2().getToken())) {
			params.put("token", getDbUser2().getToken());
		}
		params.put("last_id", lastId);
		params.put("type", type);
		ApiClient.postWithUrl(getActivity(), "", false, this, params, ApiConfig.buildUrl("v1/sns/asklist"),
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject json) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.refreshComplete();
						}
						refreshLayout.setLoadMoreEnable(true);
						if (json != null) {
							if (json.optInt("status") == 200) {
								JSONObject result = json.optJSONObject("data");
								// With no data object, the empty view appears only if nothing is
								// loaded yet; otherwise it is taken as the end of the list.
								if (result == null) {
									if (models == null || models.size() == 0) {
										refreshLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									} else {
										refreshLayout.loadMoreComplete(false);
									}
								} else {
									List<WeListenModel> mList = WeListenModel.parceJson(result.optJSONArray("list"));
									if (mList != null && mList.size() != 0) {
										if (lastId.equals("0")) {
											models.clear();
											models.addAll(mList);
										} else {
											models.addAll(mList);
										}
									}
									// Only the server total decides the end here; with a total of
									// 45 and 45 items loaded, load-more turns off.
									if (result.optInt("total") == models.size()) {
										refreshLayout.loadMoreComplete(false);
									} else {
										refreshLayout.loadMoreComplete(true);
									}
									if (models != null && models.size() != 0) {
										emptyLayout.setVisibility(View.GONE);
										refreshLayout.setVisibility(View.VISIBLE);
										if (adapter == null) {
											adapter = new CommunityAnswerAdapter();
											adapter.setAnswers(models);
											listView.setAdapter(adapter);
										} else {
											adapter.setAnswers(models);
										}
									} else {
										refreshLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							} else {
								refreshLayout.setLoadMoreEnable(true);
								refreshLayout.loadMoreComplete(false);
								// Unlike the own-list request, a status other than 200 hides the
								// list entirely.
								refreshLayout.setVisibility(View.GONE);
								showToast(json.optString("msg"));
							}
						}
					}

					@Override
					public void requestError(RequestError error) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.refreshComplete();
						}
						refreshLayout.setLoadMoreEnable(true);
						refreshLayout.loadMoreComplete(false);
						emptyLayout.setVisibility(View.VISIBLE);
					}

				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated fragment gets its tabs back, because setTab is not called
		// again then.
		outState.putInt("mainTab", mainTab);
		outState.putInt("subTab", subTab);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the current field values when a key is missing from the bundle.
			setTab(savedInstanceState.getInt("mainTab", mainTab), savedInstanceState.getInt("subTab", subTab));
		}
		// Views must exist before listeners and loading use them; setUserVisibleHint is run again
		// because its check needs the host activity, which is attached by now.
		initViews();
		bindListeners();
		loadCurrentTab();
		setUserVisibleHint(getUserVisibleHint());
	}

	private void bindListeners() {
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				replyLayer.setVisibility(View.GONE);
			}
		});
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// Refresh restarts from the first page, so the response replaces models.
				lastId = "0";
				loadCurrentTab();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				//由最后一条的 id 来查找下一页
				lastId = models.get(models.size() - 1).getId();
				// Uses the cursor set on the line above; this relies on at least one item having
				// been loaded.
				loadCurrentTab();
			}
		});
		replyLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the layer, then opens AnswersDynamicActivity.
				v.setVisibility(View.GONE);
				startActivityWithAnim(new Intent(getActivity(), AnswersDynamicActivity.class));
			}
		});
	}

	/**
	 * Logs an analytics event on every load for the current tab, including refresh and load-more.
	 */
	private void loadCurrentTab() {
		if (mainTab == 1 && subTab == 0) {
			MobclickAgent.onEvent(getActivity(), "answers_tab1_click");
			loadQuestions("1");
		} else if (mainTab == 1 && subTab == 1) {
			MobclickAgent.onEvent(getActivity(), "answers_tab2_click");
			loadQuestions("2");
		} else if (mainTab == 2 && subTab == 0) {
			MobclickAgent.onEvent(getActivity(), "answers_mytab1_click");
			// The own lists read the stored user's token directly, so a logged-in user is assumed
			// on these tabs.
			loadMyAsks("1", getDbUser2().getToken().toString());
		} else if (mainTab == 2 && subTab == 1) {
			MobclickAgent.onEvent(getActivity(), "answers_mytab2_click");
			loadMyAsks("2", getDbUser2().getToken().toString());
		}
	}

	private void initViews() {
		refreshLayout = (PtrClassicFrameLayout) findViewSafely(R.id.home_list_refersh_layout_ptrClassicFrameLayout);
		// Keeps horizontal swipes from starting a pull-to-refresh.
		refreshLayout.disableWhenHorizontalMove(true);
		emptyLayout = (LinearLayout) findViewSafely(R.id.empty_layout);
		closeView = (ImageView) findViewSafely(R.id.close);
		emptyText = (TextView) findViewSafely(R.id.empty_content);
		emptyButton = (TextView) findViewSafely(R.id.empty_bt);
		
		if(mainTab == 1 && subTab == 0 || subTab == 1) {
			emptyText.setText("达人们闭关修炼中\n一大波精彩问答正在袭来~");
			emptyButton.setVisibility(View.GONE);
		}
		
		// For mainTab 2 these later blocks run after the first check and set the final text and
		// button.
		if(mainTab == 2 && subTab == 0) {
			emptyText.setText("你还没有问过\n表害羞，勇敢的提问吧~");
			emptyButton.setText("立即提问");
			emptyButton.setVisibility(View.VISIBLE);
			emptyButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivityWithAnim(new Intent(getActivity(), AddQuestionActivity.class));
				}
			});
			
		}
		
		if(mainTab == 2 && subTab == 1) {
			emptyText.setText("你还没有听过\n不想听听达人们Sexy的声音嘛？");
			emptyButton.setText("去听听");
			emptyButton.setVisibility(View.VISIBLE);
			// The empty button switches the host CommunityActivity to its tab1 by calling its
			// click handler.
			emptyButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CommunityActivity)getActivity()).onClick(((CommunityActivity) getActivity()).tab1);
				}
			});
			
		}
		
		replyLayer = (RelativeLayout) findViewSafely(R.id.reply_floating_layer_layout);
		listView = (ListView) findViewSafely(R.id.list);
		// An empty adapter is created here, so getUserVisibleHint and stopPlaying find one, and
		// the callbacks fill it through setAnswers.
		adapter = new CommunityAnswerAdapter();
		listView.setAdapter(adapter);
		questionsLayout = (LinearLayout) findViewSafely(R.id.questions);
		questionsLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getDbUser2() == null) {
					LoginHelper.getInstance().showLoginDialog(getContext());
				} else {
					// Request code 10000; an OK result brings the reload in onActivityResult, and
					// the analytics event below is logged whether or not a user is stored.
					startActivityForResultWithAnim(new Intent(getActivity(), AddQuestionActivity.class), 10000);
				}
				MobclickAgent.onEvent(getContext(), "answers_addquestion_click");
			}
		});
	}
	/**
	 * Must be called before onActivityCreated, since initViews and loadCurrentTab read the tabs
	 * there.
	 */
	public void setTab(int mainTab, int subTab) {
		this.mainTab = mainTab;
		this.subTab = subTab;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.we_listen_fra, container, false);
	}
	
	/**
	 * Unlike getUserVisibleHint, this checks that the adapter and its player exist before stopping
	 * playback.
	 */
	public void stopPlaying() {
		if (adapter != null) {
			if (adapter.player != null && adapter.player.isPlaying()) {
				for (int i = 0; i < models.size(); i++) {
					models.get(i).setPlay(false);
				}
				adapter.notifyDataSetChanged();
				adapter.player.stop();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopPlaying();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever its request code, reloads the first page.
		if (resultCode == Activity.RESULT_OK) {
			lastId = "0";
			loadCurrentTab();
		}
	}
}
