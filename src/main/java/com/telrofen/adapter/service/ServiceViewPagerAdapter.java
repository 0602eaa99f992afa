package com.telrofen.adapter.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The service tab's pager adapter: the fragments it is given, in list order.
 */
public class ServiceViewPagerAdapter extends MyFragmentPagerAdapter {
	public ServiceViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
