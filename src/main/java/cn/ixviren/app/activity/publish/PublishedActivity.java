/*
 * Collects text and gallery images for a new post and publishes in two requests. First a multipart
 * upload sends every picked file under a generated name. Only after it succeeds does a form post
 * send the content and those same names as forwardImgList entries; a text-only post skips the
 * upload. Picked paths build up in picPaths as onActivityResult resolves each gallery result.
 */
package cn.ixviren.app.activity.publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.util.DensityUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.ImageUtils;
import com.ixviren.util.http.DoPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表动态：文字加相册里选的图片。先上传图片，再提交动态，成功后 RESULT_OK 返回
 */
@ContentView(R.layout.activity_published)
public class PublishedActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise gallery results.
	 */
	private static final int REQ_PICK = 1;

	@ViewInject(R.id.et_content)
	EditText et_content;
	@ViewInject(R.id.pic_container)
	LinearLayout pic_container;
	/** 已选图片的本地路径 */
	private List<String> picPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the @ContentView layout, fills the @ViewInject fields and binds @OnClick;
		// et_content and pic_container stay null until this runs.
		ViewUtils.inject(this);
		initActionBar("发表动态");
		initSubmitButton("发表");
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 从相册选图片 */
	@OnClick(R.id.add_pic)
	public void addPic(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and results without a Uri.
		if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// Tries the non-standard-Uri resolver first and falls back to the context-based lookup; if
		// both give nothing, the pick is rejected and picPaths is unchanged.
		String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (path == null) {
			path = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		if (CheckUtil.isEmpty(path)) {
			AlertUtil.toastText("选择图片文件出错");
			return;
		}
		picPaths.add(path);
		// Thumbnails are 80 dp square converted to pixels for this screen, e.g. 240 px at 3x
		// density; the same size is used to decode the thumbnail.
		int size = DensityUtil.dip2px(this, 80);
		ImageView pic = new ImageView(this);
		pic.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		pic.setImageBitmap(ImageUtils.loadImgThumbnail(path, size, size));
		pic_container.addView(pic);
	}

	private void submit() {
		final String content = et_content.getText().toString();
		// A post is refused only when the text is empty and no image has been picked.
		if (CheckUtil.isEmpty(content) && picPaths.isEmpty()) {
			AlertUtil.toastText("请输入内容或添加图片");
			return;
		}
		// Stays empty for a text-only post, so publish then sends no forwardImgList entries.
		final List<String> names = new ArrayList<String>();
		if (picPaths.isEmpty()) {
			publish(content, names);
			return;
		}
		// 每张图片一个文件名，同时作为上传的参数名
		RequestParams params = new RequestParams();
		for (int i = 0; i < picPaths.size(); i++) {
			// The key is "post", then the current millis, then the index as digits, e.g. index 2
			// gives post<millis>2, so keys in one batch differ before hashing.
			String name = getDealData("post" + System.currentTimeMillis() + i);
			names.add(name);
			params.addBodyParameter(name, new File(picPaths.get(i)));
		}
		// The upload's response body is not read: any success callback leads straight to publish
		// with the names generated above.
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8090/FileUpload/upload/post", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						popupDialog("图片上传中...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure nothing is published and picPaths is kept, so tapping publish
						// again uploads again under fresh names.
						hideDialog();
						alertNoNetwork();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						publish(content, names);
					}
				});
	}

	/** 提交动态：内容和已上传图片的文件名 */
	private void publish(String content, List<String> names) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", IxviRenApplication.getInstance().getUserId() + "");
		params.addBodyParameter("content", content);
		for (int i = 0; i < names.size(); i++) {
			// Indexed keys such as forwardImgList[0].imgUrl and forwardImgList[1].imgUrl keep the
			// order in which the images were picked.
			params.addBodyParameter("forwardImgList[" + i + "].imgUrl", names.get(i));
		}
		xUtilPost(this, "http://203.0.113.10:8080/forwardCenter/insertForward", params,
				new DoPost.PostResultJsonListener() {
					@Override
					public void getJson(String json) {
						try {
							// Only a msg of SUCCESS closes the screen with RESULT_OK; any other
							// reply keeps the draft open, and JSON that cannot be parsed is only
							// logged.
							if ("SUCCESS".equals(new JSONObject(json).getString("msg"))) {
								AlertUtil.toastText("发表成功");
								setResult(RESULT_OK);
								finish();
							} else {
								AlertUtil.toastText("发表失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
