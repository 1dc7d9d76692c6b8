/*
 * Placeholder pull-to-refresh listener: refresh and load-more both wait five seconds, then report
 * completion to the layout with status 0, without loading anything.
 */
package cn.ixviren.app.listener;

import android.os.Handler;
import android.os.Message;

import com.ixviren.util.pulltoview.PullToRefreshLayout;

public class PullToListener implements PullToRefreshLayout.OnRefreshListener{

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A no-argument Handler binds to the calling thread's Looper, so this must run on
				// a Looper thread.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 5000);
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
		
	}
}
