/*
 * Full-screen viewer: it fills the window with a black-backed ImageView, loads the "uri" extra
 * with xUtils BitmapUtils and closes when the image is tapped.
 */
package cn.ixviren.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.lidroid.xutils.BitmapUtils;

/**
 * 查看大图：extra "uri" 为图片地址，点击图片关闭
 */
public class ShowBigImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("查看大图");
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image);
		String uri = getIntent().getStringExtra("uri");
		// A null or empty uri shows default_avatar without any load; a failed load falls back to
		// the same drawable through configDefaultLoadFailedImage.
		if (TextUtils.isEmpty(uri)) {
			image.setImageResource(R.drawable.default_avatar);
		} else {
			BitmapUtils bit = new BitmapUtils(this);
			bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
			bit.display(image, uri);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
