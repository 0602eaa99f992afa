/*
 * Shows a service screen: a grid of entry buttons above a ViewPager of child list fragments, with
 * the grid and the pager kept on the same index. onCreateView inflates the layout once and hands
 * back the same view later, and onActivityCreated runs initView only the first time to build the
 * grid and the pages. A grid click reaches mHandler as a message and moves the pager, and swiping
 * the pager calls back into the grid adapter to move its selection. The configured school key
 * decides whether a fourth navigation tab exists and whether a news activity opens on top at
 * start.
 */
package com.telrofen.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telrofen.R;
import com.telrofen.adapter.service.MyFragmentPagerAdapter;
import com.telrofen.adapter.service.ServiceGridAdapter;
import com.telrofen.adapter.service.ServiceViewPagerAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.ServiceInfo;

import java.util.ArrayList;

public class ServiceFragment extends BaseFragment {

	/**
	 * Ids carried by each ServiceInfo; mHandler compares them with equals to choose which page to
	 * show.
	 */
	private final String ServiceId_Add = "ServiceId_Add";
	private final String ServiceId_News = "ServiceId_News";
	private final String ServiceId_Navigation = "ServiceId_Navigation";
	private final String ServiceId_LibraryInfo = "ServiceId_LibraryInfo";
	private final String ServiceId_Lecture = "ServiceId_Lecture";
	private View mView = null;
	private GridView mGridView = null;
	private ServiceGridAdapter mGridAdapter = null;
	/**
	 * Index of the page last chosen from the grid; it is reset to 0 before the first initView.
	 */
	private int mCurrentTab = 0;
	/**
	 * Stays true after the first initView, and the view is kept across recreation, so the grid
	 * entries and fragmentList are never added a second time.
	 */
	private boolean bUiInited = false;
	private ViewPager mViewPager = null;
	private ServiceViewPagerAdapter mViewPagerAdapter = null;
	private Fragment lectureListFragment = null;
	private Fragment newsListFragment = null;
	private Fragment libraryInfoFragment = null;
	private Fragment navigationListFragment = null;
	/**
	 * Pages in the same order as the grid entries (lecture 0, news 1, library info 2, navigation
	 * 3); the indices in mHandler and onPageSelected depend on this order.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned, or adding it again would throw.
		if (mView != null) {
		    ViewGroup parent = (ViewGroup) mView.getParent();
		    if (parent != null) {
		        parent.removeView(mView);
		    }
		} else {
			mView = inflater.inflate(R.layout.fragment_service, container, false);		
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// For these two school keys a NewsListActivity is started on top each time this runs,
		// before the tab UI is checked.
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nja) ||
				TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaajc)) {
			Intent intent = new Intent(getActivity(), NewsListActivity.class);
			startActivity(intent);
		}
		if (bUiInited == false) {
			mCurrentTab = 0;
			initView();
		}
	}

	/**
	 * For the Nuaa key this builds 3 columns, 3 entries and 3 pages; otherwise 4 of each, so each
	 * grid cell has one page at the same index.
	 */
	private void initView() {
		bUiInited = true;
		updateTitle(mView, "资讯");
		mGridView = (GridView) mView.findViewById(R.id.fragment_service_gridview);
		// mHandler is a field initializer, so it already exists when it is passed here.
		mGridAdapter = new ServiceGridAdapter(getActivity(), mHandler);

		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)) {
			mGridView.setNumColumns(3);
			// Only the lecture entry gets true as its last argument, and the pager also starts on
			// page 0.
			mGridAdapter.addItem(new ServiceInfo(ServiceId_Lecture,
					"本馆讲座", R.drawable.fragment_service_lecture, true));
			mGridAdapter.addItem(new ServiceInfo(ServiceId_News,
					"新闻动态", R.drawable.fragment_service_news, false));
			mGridAdapter.addItem(new ServiceInfo(ServiceId_LibraryInfo,
					"本馆概况", R.drawable.fragment_service_introduction, false));
		} else {
			mGridView.setNumColumns(4);
			mGridAdapter.addItem(new ServiceInfo(ServiceId_Lecture,
					"本馆讲座", R.drawable.fragment_service_lecture, true));
			mGridAdapter.addItem(new ServiceInfo(ServiceId_News,
					"新闻动态", R.drawable.fragment_service_news, false));
			mGridAdapter.addItem(new ServiceInfo(ServiceId_LibraryInfo,
					"本馆概况", R.drawable.fragment_service_introduction, false));
			mGridAdapter.addItem(new ServiceInfo(ServiceId_Navigation,
				"馆藏布局", R.drawable.fragment_service_navigate,
				false));
		}
		mGridView.setAdapter(mGridAdapter);
		
		mViewPager = (ViewPager) mView.findViewById(R.id.fragement_service_viewpager);		
		lectureListFragment = new LectureListFragment();
		newsListFragment = new NewsListFragment();
		libraryInfoFragment = new LibraryInfoFragment();
		navigationListFragment = new NavigationListFragment();
		if(TelroFenDefines.School_Key.equals(TelroFenDefines.School_Nuaa)) {
			fragmentList.add(lectureListFragment);
			fragmentList.add(newsListFragment);
			fragmentList.add(libraryInfoFragment);
		} else {
			fragmentList.add(lectureListFragment);
			fragmentList.add(newsListFragment);
			fragmentList.add(libraryInfoFragment);
			fragmentList.add(navigationListFragment);
		}		
		// The child fragment manager is used because the pages are nested inside this fragment.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList));
		mViewPager.setCurrentItem(0);	
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the grid selection on the page the user swiped to; position equals the
				// grid index because both lists share one order.
				mGridAdapter.updateSelector(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}		
		});
	}

	// Grid item clicks: switch the pager to the matching tab or open the add screen
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; any other code falls through to super.
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				// The ServiceInfo is read under the same bundle key that the adapters in this
				// document use when they send a click.
				ServiceInfo serviceInfo = (ServiceInfo) b
						.getSerializable("com.tutor.objecttran.ser");
				if (serviceInfo.getId().equals(ServiceId_Add)) {
					Intent intent = new Intent(getActivity(),
							ServiceAddActivity.class);
					startActivity(intent);				
				} else if (serviceInfo.getId().equals(ServiceId_News)) {
					// Indices follow fragmentList: news 1, navigation 3, library info 2, lecture
					// 0.
					mCurrentTab = 1;
					mViewPager.setCurrentItem(mCurrentTab);
				} else if (serviceInfo.getId().equals(ServiceId_Navigation)) {
					mCurrentTab = 3;
					mViewPager.setCurrentItem(mCurrentTab);
				} else if (serviceInfo.getId().equals(ServiceId_LibraryInfo)) {
					mCurrentTab = 2;
					mViewPager.setCurrentItem(mCurrentTab);
				} else if (serviceInfo.getId().equals(ServiceId_Lecture)) {
					mCurrentTab = 0;
					mViewPager.setCurrentItem(mCurrentTab);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onLeftImageViewClicked(View v) {
		// The left header icon opens CollectionActivity.
		Intent intent = new Intent(getActivity(), CollectionActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onRightImageViewClicked(View v) {
		// The right header icon opens ServiceAddActivity.
		Intent intent = new Intent(getActivity(),
				ServiceAddActivity.class);
		startActivity(intent);
	}
}
