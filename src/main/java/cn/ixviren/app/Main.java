/*
 * Hosts the app's five top-level pages in a ViewPager and builds a row of text tabs for them in
 * code. It also puts a custom view on the right of the action bar with a plus menu and a
 * pending-task button. A tab click moves the pager, and the pager's page-change callback recolours
 * the tabs and sets the title, so both paths end in selectTab. The activity publishes itself
 * through IxviRenApplication.MAIN_ACTIVITY from onCreate until onDestroy.
 */
package cn.ixviren.app;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.activity.NoDealTaskActivity;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseFragemntActivity;
import cn.ixviren.app.dialog.MorePopWindow;
import cn.ixviren.app.fragment.AskFragment;
import cn.ixviren.app.fragment.FragmentB;
import cn.ixviren.app.fragment.MeFragment;
import cn.ixviren.app.fragment.ProGressFragment;
import cn.ixviren.app.fragment.SmallclassFragment;

/**
 * 主界面：底部标签切换各页，页面放在 ViewPager 中，切到哪页哪页才加载（lazyLoad）
 */
public class Main extends BaseFragemntActivity {

	/**
	 * Index-aligned with fragments: selectTab reads titles[position] using a pager position, so
	 * both arrays must keep the same length and order.
	 */
	private final String[] titles = { "进步圈", "茶馆", "资讯", "小班", "我" };
	/**
	 * Created once with the activity; getItem hands back these same instances rather than building
	 * a new fragment per call.
	 */
	private final Fragment[] fragments = { new ProGressFragment(), new FragmentB(),
			new AskFragment(), new SmallclassFragment(), new MeFragment() };

	private ViewPager pager;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		IxviRenApplication.MAIN_ACTIVITY = this;
		pager = (ViewPager) findViewById(R.id.main_pager);
		tabs = (LinearLayout) findViewById(R.id.main_tabs);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// One TextView per title, each with width 0 and weight 1 so the tabs share the row
		// equally; position is copied into a final local so each click listener keeps its own
		// index.
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page-change callback only fires when the page changes, so the first tab is coloured
		// and titled here explicitly.
		selectTab(0);
		initTitleBar();
	}

	/**
	 * 标题栏右侧：待处理任务入口和加号菜单
	 */
	private void initTitleBar() {
		View bar = getLayoutInflater().inflate(R.layout.main_title_bar, null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		// One popup per activity, reused on every plus click; showPopupWindow receives the clicked
		// view cast to LinearLayout, so main_plus must be a LinearLayout in main_title_bar.
		final MorePopWindow more = new MorePopWindow(this);
		bar.findViewById(R.id.main_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more.showPopupWindow((LinearLayout) v);
			}
		});
		bar.findViewById(R.id.main_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(Main.this, NoDealTaskActivity.class);
			}
		});
	}

	/**
	 * Walks the actual tab children, giving main_color to the one at position and gray to all
	 * others, then shows titles[position] as the activity title.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? getResources().getColor(R.color.main_color) : Color.GRAY);
		}
		setTitle(titles[position]);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared reference only if it still points at this instance, so a newer Main
		// that already registered itself is not wiped out.
		if (IxviRenApplication.MAIN_ACTIVITY == this) {
			IxviRenApplication.MAIN_ACTIVITY = null;
		}
		super.onDestroy();
	}
}
