/*
 * Abstract base for the app's fragments. Subclasses must handle onLoadComplete, may override
 * onTabReselected, and expose the title bar they store in gbTitle.
 */
package com.solmetra.dialback.fragment;

import android.support.v4.app.Fragment;

import com.solmetra.dialback.widgets.GBTitle;

/**
 * Fragment 基类，约定所有Fragment均有以下两个方法：<br>
 * 1、异步加载数据完成<br>
 * 2、标题单击
 * 
 */
public abstract class BaseFragment extends Fragment {
	protected GBTitle gbTitle;

	/**
	 * Fragment获取数据完成操作接口
	 * 
	 */
	public abstract void onLoadComplete(String action);

	/**
	 * 标题栏，单击事件
	 * 
	 */
	public void onTabReselected() {

	}
	
	public GBTitle getGBTitle() {
		return gbTitle;
	}

}
