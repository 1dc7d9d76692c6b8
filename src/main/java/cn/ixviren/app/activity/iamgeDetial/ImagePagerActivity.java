/*
 * Reads a serialized List of ForwardImg and a start index from the intent and pages through them
 * full screen. Each page gets its own ImageView loaded from that item's imgUrl. Pages are added to
 * the container in instantiateItem and removed in destroyItem, and the view itself is the page
 * key.
 */
package cn.ixviren.app.activity.iamgeDetial;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.ixviren.shangdao.bean.ForwardImg;
import com.ixviren.util.LoaderImageUtils;

import java.util.List;

/**
 * 图片查看器：全屏左右滑动浏览一条动态的图片，从点击的那一张开始。
 * extras："image_urls" 图片列表（List&lt;ForwardImg&gt;），"image_index" 点击的位置
 */
public class ImagePagerActivity extends BaseActivity {

	private List<ForwardImg> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);
		urls = (List<ForwardImg>) getIntent().getSerializableExtra("image_urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// The index is applied after the adapter is set so the pager can jump to it; a missing
		// extra starts at 0, and a null list gives an empty pager.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the key, so an identity check is
			// enough to match a page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			LoaderImageUtils.getInstance().displayImage(urls.get(position).getImgUrl(),
					imageView, R.drawable.progress_loadin_imageg);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
