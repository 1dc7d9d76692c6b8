/*
 * Lets the user pick a job position. xUtils injects the layout and views, and initData fetches the
 * position list and shows it in a grid. Tapping a grid item fills the selection row and sets up a
 * 保存 button, which returns the chosen Position in the "job" extra with RESULT_OK. The delete icon
 * only clears the selection that is shown.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.Position;
import com.ixviren.util.http.DoGet;

import java.util.List;

import org.sd.core.kit.ResultMsg;

@ContentView(R.layout.activity_job)
public class JobActivity extends BaseActivity {
	@ViewInject(R.id.tvJob)
	TextView mTvJob;
	@ViewInject(R.id.jobDelete)
	ImageView mdeleteJob;
	@ViewInject(R.id.containerJob)
	LinearLayout llJobContainer;
	@ViewInject(R.id.jobGrodView)
	GridView jobGrodView;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, because the fetch callback uses the injected jobGrodView.
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.userjob));
		initData();

	}
	
	@OnClick(R.id.jobDelete)
	public void deleteJob(View v){
		llJobContainer.setVisibility(View.GONE);
		mTvJob.setText("");
	}
	//执行请求操作，获取网络数据，并解析数据。
	private void initData() {
		xutisGet(this, "http://203.0.113.10:8080/dict/getPosition", null, new DoGet.GetResultJsonListener() {
			
			@Override
			public void getJson(String json) {
				// The reply is parsed through ResultMsg into a list of Position, and a new grid
				// adapter is built from that list each time the fetch returns.
				ResultMsg<Position> model = ResultMsg.getInstance().fromJson(json, Position.class);
				List<Position> body = model.getBody();
				jobGrodView.setAdapter(new GridViewAdapter(body, new GridViewAdapter.SelectListener() {
					
					@Override
					public void clickListener(Position model) {
						setData(model);
					}
				}));
			}
		});
	}
	//显示点击的gridview子项内容，并设置保存按钮
	private void setData(final Position model) {
		llJobContainer.setVisibility(View.VISIBLE);
		mTvJob.setText(model.getPosition());
		initSubmitButton("保存");
		// Each tap replaces the submit listener, so saving returns the position tapped most
		// recently.
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setOk(model);
				finish();
			}
		});
	}
	/**
	 * Only stores the result; the caller of setOk is the one that finishes the activity.
	 */
	private void setOk(Position model) {
		Intent intent = new Intent();
		intent.putExtra("job", model);
		setResult(RESULT_OK, intent);
	}
}
