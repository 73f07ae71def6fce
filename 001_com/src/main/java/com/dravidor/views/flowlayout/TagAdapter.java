package com.dravidor.views.flowlayout;

import android.view.View;

/**
 * Supplies the tags of a TagFlowLayout: one view per entry of the array.
 */
public abstract class TagAdapter<T> {

	private T[] mTagDatas;

	public TagAdapter(T[] datas) {
		mTagDatas = datas;
	}

	public int getCount() {
		return mTagDatas == null ? 0 : mTagDatas.length;
	}

	public T getItem(int position) {
		return mTagDatas[position];
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
