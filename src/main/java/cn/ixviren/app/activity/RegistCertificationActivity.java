/*
 * Collects identity-verification details: a real name and a company name typed in
 * RegistGetTruethNameActivity, a same-information flag chosen in RegistInfomationSameActivity, and
 * up to three photos taken or picked, each uploaded on its own. The child screens are all started
 * with request code 100 and told apart by their result codes 20, 25 and 30. Camera and gallery
 * results come back as RESULT_OK and go to doPhoto. The type field decides the upload file name
 * and which status label changes. The complete button posts the text fields plus the three derived
 * photo names, so the server can match them to files uploaded earlier.
 */
package cn.ixviren.app.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PopupSelectDialog;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.MD5Tools;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 身份验证 类名称：RegistCertificationActivity
 */
public class RegistCertificationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Job-proof row, shown only while infoSame is false; both setInfo and onActivityResult toggle
	 * it.
	 */
	private RelativeLayout llJobProve;
	private Button btnCompleted;
	/**
	 * Sent as issame "1" or "0" and decides whether positionpath is posted; it stays false unless
	 * entryType is 1 or the same-info screen returns a choice.
	 */
	private boolean infoSame;
	private TextView tvCompanyName, tvTruethName, tvSame, tvIDCard, tvBusiness,
			tvJobProve;
	/**
	 * 1 is ID card, 2 is license, 3 is job proof; it is set on the click and read again after the
	 * picture returns, both in doPhoto and in the upload success callback.
	 */
	private int type; // 为了区分是哪个title，然后知道要传的图片的名字
	private Intent launchIntent;
	/**
	 * Value 1 means the screen opens with earlier data in the "bundle" extra; any other value
	 * leaves the views as the layout defines them.
	 */
	private int entryType;
	private String userId;
	/**
	 * Record id taken from the bundle, posted back as "id" only when entryType is 1.
	 */
	private String id;
	// 用来标识请求照相功能的activity
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	// 用来标识请求gallery的activity
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "photo_path";

	/**
	 * Filesystem path read from the media DATA column in doPhoto.
	 */
	private String picPath;

	private String picName;
	/**
	 * For the camera, takePhoto sets this to a new MediaStore row before launching; a gallery
	 * result replaces it in doPhoto. The camera path relies on it keeping its value until the
	 * result arrives, since that result's data is not read.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_certification_layout);
		launchIntent = getIntent();
		// A missing "type" extra gives 0, so no prefill happens.
		entryType = launchIntent.getIntExtra("type", 0);
		userId = launchIntent.getStringExtra("userId");
		initView();
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		RelativeLayout llTruethName = (RelativeLayout) findViewById(R.id.regist_certification_ll_truethname); // 真实姓名
		RelativeLayout llSame = (RelativeLayout) findViewById(R.id.regist_certification_ll_same);// 信息是否一致
		RelativeLayout llIDCard = (RelativeLayout) findViewById(R.id.regist_certification_ll_IDCard);// 上传身份证
		RelativeLayout llBusiness = (RelativeLayout) findViewById(R.id.regist_certification_ll_business);// 上传真实名片
		llJobProve = (RelativeLayout) findViewById(R.id.regist_certification_ll_jobprove);// 上传在职证明
		RelativeLayout llCompanyName = (RelativeLayout) findViewById(R.id.regist_certification_ll_companyname);// 上传公司
		btnCompleted = (Button) findViewById(R.id.regist_certification_btn_complete);// 完成
		tvCompanyName = (TextView) findViewById(R.id.regist_certification_tv_companyname);
		tvTruethName = (TextView) findViewById(R.id.regist_certification_tv_truethname);
		tvSame = (TextView) findViewById(R.id.regist_certification_tv_same);
		tvIDCard = (TextView) findViewById(R.id.regist_certification_tv_IDCard);
		tvBusiness = (TextView) findViewById(R.id.regist_certification_tv_business);
		tvJobProve = (TextView) findViewById(R.id.regist_certification_tv_jobprove);

		setInfo();
		llTruethName.setOnClickListener(this);
		llSame.setOnClickListener(this);
		llIDCard.setOnClickListener(this);
		llBusiness.setOnClickListener(this);
		llJobProve.setOnClickListener(this);
		llCompanyName.setOnClickListener(this);
		btnCompleted.setOnClickListener(this);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void setInfo() {
		// Only entry type 1 reads the bundle; otherwise the method changes nothing.
		if (entryType == 1) {
			Bundle bundle = launchIntent.getBundleExtra("bundle");
			String truethName = bundle.getString("truethName", "");
			String companyName = bundle.getString("companyName", "");
			id = bundle.getString("id");
			// Defaults to 1, so an absent value counts as same and hides the job-proof row.
			int isSame = bundle.getInt("issame", 1);
			infoSame = isSame != 0;
			// Status codes for each document: 0 not uploaded, 1 under review, 2 rejected, 3
			// approved; any other value leaves the label as laid out.
			int idcard = bundle.getInt("idcard", 0);
			int license = bundle.getInt("license", 0);
			int position = bundle.getInt("position", 0);

			tvTruethName.setText(truethName);
			tvCompanyName.setText(companyName);
			if (isSame == 0) {
				tvSame.setText("否");
				llJobProve.setVisibility(View.VISIBLE);
			} else {
				tvSame.setText("是");
				llJobProve.setVisibility(View.GONE);
			}

			// Grey for 0 and 2, warning colour for 1, green for 3; the license and position
			// switches below repeat the same mapping.
			switch (idcard) {
			case 0:
				tvIDCard.setText("未上传");
				tvIDCard.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 1:
				tvIDCard.setText("审核中");
				tvIDCard.setTextColor(getResources().getColor(
						R.color.login_warning_text));
				break;
			case 2:
				tvIDCard.setText("未通过");
				tvIDCard.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 3:
				tvIDCard.setText("已通过");
				tvIDCard.setTextColor(getResources().getColor(
						R.color.login_green_text));
				break;

			default:
				break;
			}

			switch (license) {
			case 0:
				tvBusiness.setText("未上传");
				tvBusiness.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 1:
				tvBusiness.setText("审核中");
				tvBusiness.setTextColor(getResources().getColor(
						R.color.login_warning_text));
				break;
			case 2:
				tvBusiness.setText("未通过");
				tvBusiness.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 3:
				tvBusiness.setText("已通过");
				tvBusiness.setTextColor(getResources().getColor(
						R.color.login_green_text));
				break;

			default:
				break;
			}

			switch (position) {
			case 0:
				tvJobProve.setText("未上传");
				tvJobProve.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 1:
				tvJobProve.setText("审核中");
				tvJobProve.setTextColor(getResources().getColor(
						R.color.login_warning_text));
				break;
			case 2:
				tvJobProve.setText("未通过");
				tvJobProve.setTextColor(getResources().getColor(
						R.color.login_grey_text));
				break;
			case 3:
				tvJobProve.setText("已通过");
				tvJobProve.setTextColor(getResources().getColor(
						R.color.login_green_text));
				break;

			default:
				break;
			}

			// Locks submission when the ID card and license are both uploaded and not rejected (1
			// or 3), job proof is not rejected, and neither name is the "未填写" placeholder.
			// Example: idcard 1, license 3, position 0 locks, since position 0 passes; idcard 3,
			// license 2 keeps the button active.
			if (idcard != 0 && license != 0 && idcard != 2 && license != 2
					&& position != 2 && !"未填写".equals(truethName)
					&& !"未填写".equals(companyName)) {
				// Alpha 0.4 greys the button on top of disabling it, the same look the submit
				// success callback applies.
				btnCompleted.setAlpha(0.4f);
				btnCompleted.setClickable(false);
				btnCompleted.setEnabled(false);
				btnCompleted.setText("待审核");
				tvBusiness.setEnabled(false);
				tvIDCard.setEnabled(false);
				tvJobProve.setEnabled(false);
				tvBusiness.setClickable(false);
				tvIDCard.setClickable(false);
				tvJobProve.setClickable(false);
			} else {
				btnCompleted.setAlpha(1f);
				btnCompleted.setClickable(true);
				btnCompleted.setEnabled(true);
				btnCompleted.setText("完成");
			}

		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Built up front for the name and company rows; the other branches ignore it.
		Intent intent = new Intent(RegistCertificationActivity.this,
				RegistGetTruethNameActivity.class);
		switch (v.getId()) {
		case R.id.regist_certification_ll_truethname: // 输入姓名
			intent.putExtra("isTruthName", true);
			// Both text rows share request code 100; the child's result code, 20 or 25, tells
			// which field to fill.
			startActivityForResult(intent, 100);
			break;
		case R.id.regist_certification_ll_companyname://输入公司
			intent.putExtra("isTruthName", false);
			startActivityForResult(intent, 100);
			break;
		case R.id.regist_certification_ll_same: // 信息保持一致
			Intent sameIntent = new Intent(RegistCertificationActivity.this,
					RegistInfomationSameActivity.class);
			// The current flag is passed so the choice screen opens with the matching mark.
			sameIntent.putExtra("infoSame", infoSame);
			startActivityForResult(sameIntent, 100);
			break;
		case R.id.regist_certification_ll_IDCard: // 上传身份证
			// Must be set before selectCapture, because the picture result arrives later with no
			// other record of which row was tapped.
			type = 1;
			selectCapture();
			break;
		case R.id.regist_certification_ll_business: // 上传真实名片
			type = 2;
			selectCapture();
			break;
		case R.id.regist_certification_ll_jobprove: // 上传在职证明
			type = 3;
			selectCapture();
			break;
		case R.id.regist_certification_btn_complete: // 完成
			// Checks only that the texts and userId are non-empty; photo statuses are not checked
			// before posting.
			if (TextUtils.isEmpty(tvTruethName.getText())
					|| TextUtils.isEmpty(userId)
					|| TextUtils.isEmpty(tvSame.getText())
					|| TextUtils.isEmpty(tvCompanyName.getText())) {
				PromptDialog.toast(getFragmentManager(), "温馨提示", "请输入正确信息");
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", userId);
				params.addBodyParameter("username", tvTruethName.getText()
						.toString());
				params.addBodyParameter("name", tvCompanyName.getText()
						.toString());
				params.addBodyParameter("issame", infoSame ? "1" : "0");
				// Photo names are recomputed from userId with the same suffixes doPhoto uses, e.g.
				// userId "42" gives MD5("42idCard") + ".jpg" both here and as the upload field
				// name.
				params.addBodyParameter(
						"idcardpath",
						MD5Tools.MD5(userId + "idCard") + ".jpg");
				params.addBodyParameter(
						"businesslicense",
						MD5Tools.MD5(userId + "license") + ".jpg");
				// The job-proof name is posted only when info is not the same, matching when its
				// row is visible.
				if (!infoSame) {
					params.addBodyParameter("positionpath",
							MD5Tools.MD5(userId + "position") + ".jpg");
				}
				if (entryType == 1) {
					params.addBodyParameter("id", id);
				}
				HttpUtils http = new HttpUtils();
				// 1000 * 10 ms gives a ten-second cache expiry for this request and for later
				// default ones.
				http.configCurrentHttpCacheExpiry(1000 * 10);
				http.configDefaultHttpCacheExpiry(1000 * 10);
				http.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/account/validate", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(RegistCertificationActivity.this,
										"请检查一下您的网络连接", Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public
									void
									onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									// Success only when the JSON "msg" is exactly "SUCCESS"; other
									// values show a failure toast, and a body that is not JSON or
									// lacks "msg" throws JSONException and is only logged.
									if ("SUCCESS".equals(new JSONObject(result)
											.getString("msg"))) {
										PromptDialog.toast(
												getFragmentManager(), "温馨提示",
												"您的资料已上传，请耐心等待");
										// Applies the same locked button state setInfo uses for a
										// pending record; the status labels are left as they are.
										btnCompleted.setAlpha(0.4f);
										btnCompleted.setClickable(false);
										btnCompleted.setEnabled(false);
										btnCompleted.setText("待审核");
									} else {
										Toast.makeText(
												RegistCertificationActivity.this,
												"您的资料上传失败，请重新上传",
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on resultCode rather than requestCode: RESULT_OK comes from the camera or
		// gallery, the child screens return 20, 25 or 30, and cancelled screens return
		// RESULT_CANCELED, which falls to default.
		switch (resultCode) {
		// 拍照或从相册选取图片后返回
		case RESULT_OK:
			try {
				// requestCode tells doPhoto whether to read the URI from data (gallery) or reuse
				// photoUri (camera).
				doPhoto(requestCode, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 20:// 真实姓名
			String truethName = data.getStringExtra("truethName");
			tvTruethName.setText(truethName);
			break;
		case 25: // 公司姓名
			// The company screen returns its text under the same "truethName" key; result code 25
			// is what marks it as the company.
			String companyName = data.getStringExtra("truethName");
			tvCompanyName.setText(companyName);
			break;
		case 30:// 是否一致
			// Applies the same row-visibility rule as setInfo.
			infoSame = data.getBooleanExtra("infoSame", false);
			if (infoSame) {
				tvSame.setText("是");
				llJobProve.setVisibility(View.GONE);
			} else {
				tvSame.setText("否");
				llJobProve.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用相册，或者调用照相机的方法
	 */
	public void selectCapture() {
		// Each listener starts one picker, and both pickers report back through onActivityResult
		// with RESULT_OK.
		new PopupSelectDialog(RegistCertificationActivity.this,
				new PopupSelectDialog.PopupSelectCameraListener() {

					@Override
					public void onSelectCapicture() {
						takePhoto();

					}

				}, new PopupSelectDialog.PopupSelectGarllyListener() {

					@Override
					public void onSelectGarrlly() {
						pickPhoto();
					}
				});

	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// The camera output goes to shared external storage, so the mounted state is checked
		// first.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			/**
			 * 通过指定图片存储路径，解决部分机型onActivityResult回调 data返回为null的情况
			 */
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Empty ContentValues inserts a blank image row whose URI the camera writes into.
			photoUri = RegistCertificationActivity.this.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(RegistCertificationActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	private void doPhoto(int requestCode, Intent data) throws IOException {

		// Gallery results carry the URI in data; camera results skip this block and use photoUri
		// from takePhoto.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片，有些手机有异常情况，请注意
		{
			if (data == null) {
				Toast.makeText(RegistCertificationActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(RegistCertificationActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Resolves the URI to a file path through the DATA column.
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// A missing column or an empty cursor sets picPath to null, which then fails the
			// extension check.
			picPath = columnIndex >= 0 && cursor.moveToFirst() ? cursor
					.getString(columnIndex) : null;
			// Below API 14 the cursor is closed here; from 14 up this managed cursor is left to
			// the activity.
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}

		Log.i("TAG", "imagePath = " + picPath);
		// Only paths ending in .png, .PNG, .jpg or .JPG pass; "a.jpeg" or "a.Jpg" is rejected with
		// a toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			Log.i("TAG", "imagePath = " + picPath);
			// type picks the suffix idCard, license or position, the same ones the complete button
			// posts; the name always ends in ".jpg", even for a PNG.
			switch (type) {
			case 1:
				picName = MD5Tools.MD5(userId + "idCard") + ".jpg";
				break;
			case 2:
				picName = MD5Tools.MD5(userId + "license") + ".jpg";
				break;
			case 3:
				picName = MD5Tools.MD5(userId + "position") + ".jpg";
				break;
			default:
				break;
			}
			uploadPic(picName, picPath);
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 执行上传图片
	 * 
	 * @param picName
	 * @param picPath
	 */
	private void uploadPic(String picName, String picPath) {
		Log.i("tag", "picName=" + picName + "  picPath=" + picPath);
		// The derived picName is used as the form field name, while the file content comes from
		// the local path.
		File imageFile = new File(picPath);
		RequestParams params = new RequestParams();
		params.addBodyParameter(picName, imageFile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8090/FileUpload/upload/company", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Shows a progress dialog on start; both outcomes hide it again.
						popupDialog("上传中...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
						alertNoNetwork();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						hideDialog();
						// Any successful HTTP response switches the label for the current type to
						// under review; the response body is not inspected.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (type) {
								case 1:
									tvIDCard.setText("审核中");
									tvIDCard.setTextColor(getResources()
											.getColor(
													R.color.login_warning_text));
									break;
								case 2:
									tvBusiness.setText("审核中");
									tvBusiness.setTextColor(getResources()
											.getColor(
													R.color.login_warning_text));
									break;
								case 3:
									tvJobProve.setText("审核中");
									tvJobProve.setTextColor(getResources()
											.getColor(
													R.color.login_warning_text));
									break;
								default:
									break;
								}
							}
						});
					}

				});
	}
}
