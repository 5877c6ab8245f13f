/*
 * Lets a user browse recommended users with pull-to-refresh and, after submitting a query, see
 * matching users in a separate list. Requests go out through MessageBuilder only when
 * getOrConnectChannel returns a channel, and replies arrive as local broadcasts. Three receivers
 * handle them and are registered in onResume and removed in onPause, so replies that arrive while
 * paused are dropped. Each list reply replaces its backing list and caches the returned infos
 * app-wide; a follow reply updates the relation of the matching user in both lists.
 * setupSearchView styles the SearchView, partly by reflecting into private fields.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.RecommendUserAdapter;
import com.torrizo.hilolive.ui.adapter.SearchUserAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


	LinearLayout recommendLayout;

	RelativeLayout searchLayout;

	ImageView noDataView;

	SearchView searchView;

	TextView backView;

	SwipeRefreshLayout refreshLayout;

	ListView recommendList;

	ListView searchResultList;

	RecommendUserAdapter recommendAdapter;

	SearchUserAdapter searchAdapter;


	/**
	 * Both user lists are handed to their adapters once and afterwards only cleared, filled or
	 * edited in place, each change followed by notifyDataSetChanged.
	 */
	ArrayList<Protocol.UserInfo> recommendUsers = new ArrayList<>();

	ArrayList<Protocol.UserInfo> searchUsers = new ArrayList<>();


	/**
	 * Every search request sends this fixed 20 together with a fixed 0, and no shown code requests
	 * further pages.
	 */
	int searchLimit = 20;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
	}


	private void initViews() {

		recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
		searchLayout = (RelativeLayout) findViewById(R.id.ll_search);
		noDataView = (ImageView) findViewById(R.id.iv_no_data);
		searchResultList = (ListView) findViewById(R.id.lv_search);
		searchView = (SearchView) findViewById(R.id.sv_search);

		setupSearchView(searchView);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {

				// The first submitted query swaps the recommendation panel for the search panel;
				// nothing here switches back.
				if(recommendLayout.getVisibility()==View.VISIBLE){
					recommendLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
				}
				// Without a channel the query is not sent, and the results list keeps whatever it
				// showed before.
				if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
					HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildSearchUserMessage(query, 0, searchLimit), false);
				}
				// Returning true marks the submit as handled by this listener.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling, so results
				// change only on submit.
				return false;
			}
		});

		backView = (TextView) findViewById(R.id.tv_back);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sfl_recommend);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);

		recommendList = (ListView) findViewById(R.id.lv_recommend);

		recommendAdapter = new RecommendUserAdapter(this, recommendUsers);
		recommendList.setAdapter(recommendAdapter);

		searchAdapter = new SearchUserAdapter(this, searchUsers);
		searchResultList.setAdapter(searchAdapter);
	}




	@Override
	public void onRefresh() {
		// The list is emptied before the request so stale users vanish at once; the spinner stops
		// later in recommendReceiver, or right away below when there is no channel.
		if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
			recommendUsers.clear();
			recommendAdapter.notifyDataSetChanged();
			HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRecommendMessage(), false);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("GET_RECOMMEND_LIST_ACTION");
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(recommendReceiver,iFilter);

		IntentFilter fFilter = new IntentFilter();
		fFilter.addAction("START_GET_USER_ACTION");
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followReceiver,fFilter);

		IntentFilter sFilter = new IntentFilter();
		sFilter.addAction("GET_SEARCH_LIST");
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(searchReceiver,sFilter);

		// Recommendations are requested on every resume, after the receivers are registered so the
		// reply is not missed.
		if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
			HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRecommendMessage(), false);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(recommendReceiver);
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followReceiver);
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(searchReceiver);
	}

	private BroadcastReceiver recommendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			Protocol.CUserRecommendRes response = (Protocol.CUserRecommendRes)b.get("res");
			// The reply replaces rather than appends, so a refresh never leaves duplicates.
			recommendUsers.clear();
			recommendUsers.addAll(response.getInfosList());
			recommendAdapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
			HiloLiveApplication.getInstance().cacheUserInfos(response.getInfosList());

		}
	};

	private BroadcastReceiver followReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			Protocol.CUserFollowRes response = (Protocol.CUserFollowRes)b.get("res");
			// Only a reply with code 201 and relation 1 or 3 counts as a successful follow; other
			// relations change nothing here.
			if(response.getRescode()==201){
				int relation = response.getRelation();
				Log.d("guanzhu","onReceive: "+relation+response.toString());
				if(relation == 3 || relation == 1){
					// result attention success;
					AppUtils.showToast(SearchActivity.this,"已关注");
					int touid = response.getTouid();
					for (int i=0;i<recommendUsers.size();i++) {
						Protocol.UserInfo info = recommendUsers.get(i);
						if (info.getUid() == touid) {
							Protocol.UserInfo u = info.toBuilder().setRelation(relation).build();
							// Removing and re-adding at index i swaps in the updated copy in
							// place; the break means only the first user with that uid in each
							// list is updated.
							recommendUsers.remove(i);
							recommendUsers.add(i, u);
							recommendAdapter.notifyDataSetChanged();
							break;
						}
					}
					for(int i=0;i<searchUsers.size();i++){
						Protocol.UserInfo info = searchUsers.get(i);
						if(info.getUid()==touid){
							Protocol.UserInfo u = info.toBuilder().setRelation(relation).build();
							searchUsers.remove(i);
							searchUsers.add(i,u);
							searchAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			Protocol.CSearchUserInfoRes response = (Protocol.CSearchUserInfoRes)b.get("res");
			searchUsers.clear();
			searchUsers.addAll(response.getInfosList());
			searchAdapter.notifyDataSetChanged();
			// An empty result hides the list and shows the no-data image, so the screen never
			// shows a blank list without explanation.
			if(response.getInfosList() != null && response.getInfosList().size() > 0) {
				searchResultList.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.INVISIBLE);
			}else {
				searchResultList.setVisibility(View.INVISIBLE);
				noDataView.setVisibility(View.VISIBLE);
			}
			HiloLiveApplication.getInstance().cacheUserInfos(response.getInfosList());
		}
	};

	public void setupSearchView(SearchView searchView) {
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
		// The hint is styled through spans: 13 sp-independent dips (AbsoluteSizeSpan with
		// dip=true) in grey over the whole string.
		SpannableString mSpandableString = new SpannableString("请输入ID或昵称");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
		mSpandableString.setSpan(ass, 0, mSpandableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fgs = new ForegroundColorSpan(Color.parseColor("#a4a4a4"));
		mSpandableString.setSpan(fgs, 0, mSpandableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		searchView.setQueryHint(mSpandableString);

		// The query text view is found by the platform's internal resource name at run time, since
		// the public SearchView API exposes no getter for it.
		int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

		TextView searchEditText = (TextView) searchView.findViewById(searchSrcTextId);
		searchEditText.setTextSize(13);
		searchEditText.setTextColor(Color.parseColor("#a4a4a4"));
		searchEditText.setGravity(Gravity.CENTER_VERTICAL);

		if (searchView != null) {
			try {
				// Both private fields are read by reflection; if either is absent on a platform
				// version, the exception is printed and the plate background or cursor keeps its
				// default look.
				Field searchField = searchView.getClass().getDeclaredField("mSearchPlate");
				searchField.setAccessible(true);
				View mSearchPlate = (View) searchField.get(searchView);
				mSearchPlate.setBackgroundColor(Color.TRANSPARENT);

				Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(searchEditText, R.drawable.edit_cursor_bg); //设置光标
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
