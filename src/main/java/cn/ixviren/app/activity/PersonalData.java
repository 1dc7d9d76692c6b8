/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user record from the
 * server, falls back to the JSON cache if that fails, and fills the views through setData. Each
 * row click opens a picker and shows the "保存" submit button, and submitToServer posts whatever
 * text the views hold, plus cropFileName, and then reloads. An avatar change runs as a chain of
 * activity results: camera (1) or gallery (2) leads to a square crop (0), whose output is
 * thumbnailed on a worker thread and uploaded. The temp-file helpers set the shared avatar fields,
 * and the crop, upload and submit steps read them later.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PopupSelectDialog;
import cn.ixviren.app.dialog.PopupUpSelect;

import com.easemob.util.NetUtils;
import com.lidroid.xutils.BitmapUtils;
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
import com.ixviren.shangdao.bean.Position;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.Contansts;
import com.ixviren.util.DataPopupWindowDialog;
import com.ixviren.util.FileUtils;
import com.ixviren.util.ImageUtils;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.MD5Tools;
import com.ixviren.util.PathPopupWindowDialog;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.widget.XCRoundImageViewByXfermode;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import org.sd.core.kit.ResultBean;

@ContentView(R.layout.activity_personldata)
public class PersonalData extends BaseActivity {
	@ViewInject(R.id.citiySelect)
	LinearLayout mCitySelect;
	@ViewInject(R.id.llage)
	LinearLayout llAge;
	@ViewInject(R.id.sex)
	LinearLayout mSex;
	@ViewInject(R.id.Job)
	LinearLayout mJob;
	@ViewInject(R.id.jobTv)
	TextView tvJob;
	@ViewInject(R.id.userSex)
	TextView tvSex;
	@ViewInject(R.id.userSelePic)
	LinearLayout mSelect;
	@ViewInject(R.id.userface)
	XCRoundImageViewByXfermode mUserface;
	@ViewInject(R.id.tvCity)
	TextView mTvCity;
	@ViewInject(R.id.userName)
	TextView userName;
	@ViewInject(R.id.tvAge)
	TextView tvage;

	@ViewInject(R.id.appNum)
	TextView appNum;

	/**
	 * Read under the key "user" only when loading from the server fails; nothing in this class
	 * writes it.
	 */
	private JsonCache cache;
	// 上传头像相关变量:
	private Uri origUri;
	private Uri cropUri;
	private File protraitFile;
	private Bitmap protraitBitmap;
	/**
	 * Always FILE_SAVEPATH + cropFileName; it is the file the crop writes and the file later
	 * thumbnailed and uploaded.
	 */
	private String protraitPath;
	/**
	 * Stays null until a temp file is named; submitToServer sends it as the "avatar" parameter.
	 */
	private String cropFileName;
	/**
	 * Side length in pixels used both for the crop output and for the thumbnail loaded before
	 * upload.
	 */
	private final static int CROP = 200;
	private static final String FILE_SAVEPATH = Contansts.FILE_SAVEPATH;

	private DataPopupWindowDialog mDateDialog;
	PathPopupWindowDialog mPopupWindow;
	/**
	 * Null until a load parses a body; the click handlers check it because submitToServer reads
	 * user.getId().
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.person_message));
		// Each dialog is bound to the text view it writes its choice into, so submitToServer picks
		// up the choice by reading that view.
		mPopupWindow = new PathPopupWindowDialog(this, this.mTvCity).create();
		mDateDialog = new DataPopupWindowDialog(this, this.tvage).create();
		cache = JsonCache.get(this);
		loadDataFromServer();
		findViewById(R.id.llErweima).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetUtils.hasNetwork(PersonalData.this) && user != null) {
							Intent intent = new Intent(PersonalData.this,
									PersonCreateZxNumber.class);
							// Uses the first company's name, or null when the list is null or
							// empty.
							String companyName = user.getCompanys() == null || user.getCompanys().isEmpty() ? null
									: user.getCompanys().get(0).getName();
							intent.putExtra("company", companyName);
							intent.putExtra("userName", user.getName());
							intent.putExtra("userPic", user.getAvatar());
							startActivity(intent);
						}
					}
				});

		setSubmitListener().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.hasNetwork(PersonalData.this) && user != null) {
					submitToServer();
				} else {
					alertNoNetwork();
				}
			}
		});
	}

	protected void submitToServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", user.getId() + "");
		params.addBodyParameter("avatar", cropFileName);
		params.addBodyParameter("age", tvage.getText().toString().trim());
		// Any text other than "女" sends "1", including the empty text setData shows when the
		// server has no sex value.
		params.addBodyParameter("sex",
				tvSex.getText().toString().equals("女") ? "0" : "1");
		params.addBodyParameter("city", mTvCity.getText().toString().trim());
		params.addBodyParameter("positionName", tvJob.getText().toString().trim());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/userCenter/updateUserInfo",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						popupDialog("提交中");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AlertUtil.toastText("提交失败请检查网络" + msg);
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						AlertUtil.toastText("提交成功");
						// Clears the BitmapUtils cache so the avatar is not served stale, then
						// reloads, reports RESULT_OK and hides the submit button until another
						// edit.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								BitmapUtils utils = new BitmapUtils(
										PersonalData.this);
								utils.clearCache();
								loadDataFromServer();
								PersonalData.this.setResult(RESULT_OK);
								setSubmitListener().setVisibility(View.GONE);
							}
						});
					}
				});
	}

	private void loadDataFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		String formatUrl = String.format(
				"http://203.0.113.10:8080/userCenter/getUserInfo/%d",
				IxviRenApplication.getInstance().getUserId());
		// 每次都从网络上加载，无需设置缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, formatUrl,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
						alertNoNetwork();
						// Offline fallback: the last cached user JSON is parsed, if there is any.
						String json = cache.getAsString("user");
						if (!CheckUtil.isEmpty(json)) {
							ParseData(json);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						ParseData(responseInfo.result);
						// RESULT_OK is set even when the user only viewed the profile.
						PersonalData.this.setResult(RESULT_OK);
					}
				});
	}

	protected void ParseData(String result) {

		// If the body is null, the views keep their current contents and user becomes null, which
		// disables the submit and QR-code actions.
		ResultBean<User> bean = ResultBean.<User> getInstance().fromJson(
				result, User.class);
		user = bean.getBody();
		if (user != null) {
			setData(user);
		}
	}

	/**
	 * 设置数据到控件上
	 * 
	 * @param user
	 */
	private void setData(User user) {

		if (user.getAvatar() != null) {
			LoaderImageUtils.getInstance().displayImage(user.getAvatar(),
					mUserface, R.drawable.default_avatar);
		} else {
			this.mUserface.setImageDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		}
		// null gives empty text, 0 gives "女" and any other value gives "男", which mirrors the
		// mapping in submitToServer.
		this.tvSex.setText(user.getSex() == null ? "" : user.getSex() == 0 ? "女"
				: "男");
		// 年龄
		this.tvage.setText(user.getAge() == null ? "0" : user.getAge() + "");
		this.userName.setText(user.getName() == null ? "" : user.getName());
		this.tvJob.setText(user.getPositionName() == null ? "" : user
				.getPositionName());
		this.mTvCity.setText(user.getCity() == null ? "" : user.getCity());
		this.appNum
				.setText(user.getAppnum() == null ? "" : user.getAppnum());
		// The city is also stored application-wide, so other screens see the value just loaded.
		IxviRenApplication.getInstance().setCity(
				user.getCity() == null ? "" : user.getCity());
	}

	@OnClick(R.id.userSelePic)
	public void selectPic(View v) {
		selectCapture();
		// Each row handler shows the submit button right away, even if the picker is later
		// cancelled.
		initSubmitButton("保存");
	}

	@OnClick(R.id.sex)
	public void selectSexClick(View v) {
		selectSex();
		initSubmitButton("保存");
	}

	@OnClick(R.id.citiySelect)
	public void selectCityClick(View v) {
		this.mPopupWindow.show();
		initSubmitButton("保存");
	}

	@OnClick(R.id.llage)
	public void selectAge(View v) {
		this.mDateDialog.show();
		initSubmitButton("保存");
	}

	@OnClick(R.id.Job)
	public void toJobClick(View v) {
		startActivityForResult(new Intent(this, JobActivity.class), REQ_JOB);
		initSubmitButton("保存");
	}

	private void selectSex() {
		// The numbers after "::" match the keys that onSelect tests: 1 shows the men label and 2
		// the women label.
		final String[] contents = new String[] {
				this.getResources().getString(R.string.sex_man) + "::1",
				this.getResources().getString(R.string.sex_women) + "::2" };
		new PopupUpSelect(this, contents, new PopupUpSelect.PopupSelectListener() {

			@Override
			public void onSelect(int optionKey) {
				if (optionKey == 1) {
					tvSex.setText(getResources().getString(R.string.sex_man));
				} else if (optionKey == 2) {
					tvSex.setText(getResources().getString(R.string.sex_women));
				}
			}
		}, getResources().getString(R.string.title_select));
	}

	/**
	 * 拍照还是相册选择头像
	 */
	public void selectCapture() {
		new PopupSelectDialog(this, new PopupSelectDialog.PopupSelectCameraListener() {

			@Override
			public void onSelectCapicture() {
				startActionCamera();
			}
		}, new PopupSelectDialog.PopupSelectGarllyListener() {

			@Override
			public void onSelectGarrlly() {
				startImagePick();
			}
		});
	}

	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 2; onActivityResult crops the Uri returned by the picker.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also records origUri; it returns null when external storage is not
		// mounted.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 裁剪后图片的保存位置
	 * 
	 * @param uri
	 *            待裁剪的图片
	 * @return 保存位置，SD卡未挂载时为 null
	 */
	private Uri getUploadTempFile(Uri uri) {
		// The source path is resolved only to borrow its extension, trying a non-standard Uri
		// first and then a standard one. For example, ".../IMG.png" gives "png", and the crop
		// target becomes MD5(userId + "userPic") + ".png"; without an extension "jpg" is used.
		String thePath = "";
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (CheckUtil.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String fileFormat = FileUtils.getFileFormat(thePath);
			if (CheckUtil.isEmpty(fileFormat)) {
				fileFormat = "jpg";
			}
			try {
				// The name depends only on the user id and the format, so each new avatar
				// overwrites the previous file at the same path.
				cropFileName = getImageName(fileFormat);
				protraitPath = FILE_SAVEPATH + cropFileName;
				protraitFile = new File(protraitPath);

				cropUri = Uri.fromFile(protraitFile);

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// If MD5 throws, cropUri keeps its earlier value, which may be null.
			return this.cropUri;
		} else {
			AlertUtil.toastText("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	private String getImageName(String fileFormat)
			throws NoSuchAlgorithmException {
		// Example: user id 42 and format "png" give MD5("42userPic") + ".png".
		return MD5Tools.MD5(IxviRenApplication.getInstance().getUserId()
				+ "userPic")
				+ "." + fileFormat;
	}

	/**
	 * 拍摄的照片存放在SD卡里面
	 * 
	 * @return 保存位置，SD卡未挂载时为 null
	 */
	private Uri getCameraTempFile() {

		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			try {
				cropFileName = getImageName(".jpg");
				protraitPath = FILE_SAVEPATH + cropFileName;
				protraitFile = new File(protraitPath);

				cropUri = Uri.fromFile(protraitFile);
				// origUri is pointed at the same Uri, so the camera output path survives until
				// request 1 returns.
				this.origUri = this.cropUri;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			return this.cropUri;
		} else {
			AlertUtil.toastText("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	/**
	 * 裁剪拍好的图片
	 * 
	 * @param uri
	 */
	private void startActionCrop(Uri uri) {

		// Requests a 1:1 crop of CROP×CROP pixels, scaled up if needed, written to the path from
		// getUploadTempFile; the result comes back as request 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Posts the file at protraitPath as a multipart part named after its own file name.
	 */
	private void uploadPic() {
		File avatarFile = null;
		if (null != protraitPath) {
			avatarFile = new File(protraitPath);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(avatarFile.getName(), avatarFile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8090/FileUpload/upload/avatar", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						popupDialog("头像上传中...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Runs on every progress tick, so the dialog stays up for the whole
						// transfer.
						popupDialog("头像上传中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						AlertUtil.toastText("上传成功");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
						alertNoNetwork();
					}
				});
	}

	private void uploadNewPhoto() {
		// Created on the calling UI thread, so handleMessage runs there: 1 shows the thumbnail and
		// starts uploadPic, while -1 and -2 show an error toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					mUserface.setImageBitmap(protraitBitmap);
					uploadPic();
				} else if (msg.what == -1 && msg.obj != null) {
					AlertUtil.toastText("图像不存在，上传失败·");
				} else if (msg.what == -2) {
					AlertUtil.toastText("图像不存在，上传失败·");
				}
			};
		};
		Thread uploadImageThread = new Thread() {

			@Override
			public void run() {

				// 上传用户头像 这里使用的缩略图
				// 压缩存储的文件
				if (!CheckUtil.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					// 存在小图片
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							CROP, CROP);
					hideDialog();

					if (protraitBitmap != null) {
						Message msg = new Message();
						try {
							hideDialog();

							msg.what = 1;
							// obj must be non-null because the handler checks msg.obj before
							// acting on what == 1.
							msg.obj = 1;
						} catch (Exception e) {
							hideDialog();
							AlertUtil.toastText("上传出错");
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					} else {
						// A null thumbnail sends no message, so the handler never runs in this
						// case.
						AlertUtil.toastText("图像不存在，上传失败·");
					}
				} else {
					// 上传错误
					handler.sendEmptyMessage(-2);
				}
			}
		};
		uploadImageThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 (camera) and request 2 (gallery) both lead to startActionCrop, and request 0
		// (crop finished) leads to thumbnailing and upload.
		switch (requestCode) {
		case 0:
			if (data != null) {
				uploadNewPhoto();
			}
			break;

		case 1:
			if (this.origUri != null) {
				this.startActionCrop(this.origUri);
			}
			break;
		case 2:
			if (data != null && data.getData() != null) {
				this.startActionCrop(data.getData());
			}
			break;
		}
		// REQ_JOB is not a case in the switch, so the job result is handled here; the Position in
		// the "job" extra supplies the text.
		if (requestCode == REQ_JOB & resultCode == RESULT_OK) {
			this.tvJob.setText(((Position) data.getSerializableExtra("job")).getPosition());
		}
	}

	/**
	 * Request code for JobActivity, kept apart from the avatar codes 0 to 2.
	 */
	private final static int REQ_JOB = 132;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is sent to onBackPressed and reported as consumed; other keys fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	};
}
