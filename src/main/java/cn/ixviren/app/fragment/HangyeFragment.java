/*
 * Shows in a grid the industries passed in the fragment arguments, with CHILDREN holding the list
 * and INDUSTORY the sort name. Tapping a cell returns that Industry and the sort name to the
 * hosting activity as RESULT_OK and finishes the activity. lazyLoad is empty because all the data
 * comes from the arguments.
 */
package cn.ixviren.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseFragment;

import com.ixviren.shangdao.bean.Industry;

import java.util.List;

/**
 * 
 * @Description:行业
 * @file: HangyeFragment.java
 * @Encoding:UTF-8
 * @Package: cn.ixviren.app.fragment
 */
public class HangyeFragment extends BaseFragment {

	/**
	 * These are the argument keys; the creator of the fragment must use the same constants.
	 */
	public static final String INDUSTORY = "HangYe";
	public static final String CHILDREN = "MyFragment";

	private GridView mGridView;
	private String sortName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hangye_view, null);

		mGridView = (GridView) view.findViewById(R.id.hangye);

		// This is an unchecked cast, and it needs arguments to be set before the view is created.
		List<Industry> models = (List<Industry>) getArguments()
				.getSerializable(CHILDREN);
		sortName = getArguments().getString(INDUSTORY);

		mGridView.setAdapter(new GridViewAdapter(models,
				new GridViewAdapter.itemListener() {
					@Override
					public void clickListener(Industry model) {
						Intent intent = new Intent();
						intent.putExtra("model", model);
						intent.putExtra("sort", sortName);
						// The result carries the extras "model" and "sort" for the calling
						// activity's onActivityResult.
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}));

		return view;
	}

	@Override
	protected void lazyLoad() {

	}
}
