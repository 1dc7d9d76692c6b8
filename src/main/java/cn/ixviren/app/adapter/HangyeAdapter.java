/*
 * Lists top-level Industry names from the models held by ExtendBaseAdapter. The row whose index
 * equals CompanyHangyeActivity.mPosition gets a white background and main_color text, and all
 * other rows the normal colours.
 */
package cn.ixviren.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.CompanyHangyeActivity;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;

import com.ixviren.shangdao.bean.Industry;

import java.util.List;

/**
 * 行业选择页左侧的一级行业列表，当前选中的一项高亮
 */
public class HangyeAdapter extends ExtendBaseAdapter<Industry> {

	public HangyeAdapter(Context context, List<Industry> list) {
		super(context);
		// models, inflater and mContext are inherited from ExtendBaseAdapter; the list is loaded
		// through its updateData.
		updateData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_adapter_hangye, null);
		}
		// The whole inflated view is cast to TextView, so the root of layout_adapter_hangye must
		// be a TextView.
		TextView tvName = (TextView) convertView;
		tvName.setText(models.get(position).getIndustry());
		// mPosition is static shared state, so the highlight moves only when the list is redrawn
		// after it changes; both branches set background and text colour so a recycled row never
		// keeps a stale highlight.
		if (position == CompanyHangyeActivity.mPosition) {
			tvName.setBackgroundResource(R.color.white);
			tvName.setTextColor(mContext.getResources().getColor(R.color.main_color));
		} else {
			tvName.setBackgroundResource(R.color.hangye_normal_bg);
			tvName.setTextColor(mContext.getResources().getColor(R.color.black_80));
		}
		return convertView;
	}
}
