/*
 * Collects a new company profile and posts it as a form. Text fields come from InputDialog
 * callbacks, and job, industry, business scope and buy/sell tags come back from child activities
 * through onActivityResult. Logo and licence images are picked from the camera or gallery and
 * uploaded at once, while the shared type field records which slot the upload is for. Submitting
 * runs isDataValid over every display TextView before submitToServer reads those views together
 * with the stored industry, job, tag lists and image names.
 */
package cn.ixviren.app.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.InputDialog;
import cn.ixviren.app.dialog.PopupSelectDialog;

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
import com.ixviren.shangdao.bean.Industry;
import com.ixviren.shangdao.bean.Position;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.ImageUtils;
import com.ixviren.util.PathPopupWindowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

@ContentView(R.layout.activity_comm_company_message)
@SuppressLint("NewApi")
public class AddCompanyActivity extends BaseActivity {
	public static final String KEY_PHOTO_PATH = "photo_path";
	@ViewInject(R.id.companyName)
	LinearLayout llComnyName;
	@ViewInject(R.id.llCompanyNickName)
	LinearLayout llCompanyNickName;
	@ViewInject(R.id.llCompanyPic)
	LinearLayout mLLCompanyPic;
	@ViewInject(R.id.llHangye)
	LinearLayout mLlHangye;
	/**
	 * Bound to the business-scope row, which writeArea also handles through the same id.
	 */
	@ViewInject(R.id.llCompanyArea)
	LinearLayout llButton;
	@ViewInject(R.id.companyLogo)
	LinearLayout llCompanyLogo;
	// 职位选择
	@ViewInject(R.id.llJob)
	LinearLayout mLLJob;
	// 企业人数
	@ViewInject(R.id.llCompanyNum)
	LinearLayout mLlCompanyNum;
	// 注册资金
	@ViewInject(R.id.llregister_company_money)
	LinearLayout mLlRegister;
	// 年营业额
	@ViewInject(R.id.llYearNum)
	LinearLayout mLlYear;
	// 所在地区
	@ViewInject(R.id.llarea)
	LinearLayout mLlArea;
	@ViewInject(R.id.tvCompany)
	TextView mTvCompany;
	@ViewInject(R.id.tvCompanyNickName)
	TextView mTvCompanyNickName;
	@ViewInject(R.id.tvCompanyNum)
	TextView mTvCompanyNum;
	@ViewInject(R.id.tv_Job)
	TextView mTvJob;
	@ViewInject(R.id.ivCompanyLogo)
	ImageView ivCompanyLogo;
	@ViewInject(R.id.tvCompanyPic)
	TextView tvCompanyPic;

	@ViewInject(R.id.tv_money)
	TextView mTvMoney;
	@ViewInject(R.id.tv_year_num)
	TextView mTvyear;
	/**
	 * Shows the chosen location, which is sent as "location". It is a different view from tvArea,
	 * which shows the business scope.
	 */
	@ViewInject(R.id.tvArea)
	TextView tv_Area;

	@ViewInject(R.id.tvHangye)
	TextView tvHangye;
	@ViewInject(R.id.llSale)
	LinearLayout mLLSale;
	@ViewInject(R.id.tv_sale)
	TextView tvSale;
	@ViewInject(R.id.llBuy)
	LinearLayout mLLBuy;
	@ViewInject(R.id.tvBuy)
	TextView tvBuy;
	/**
	 * Shows the business scope that comes back under REQ_BUSSINESS.
	 */
	@ViewInject(R.id.tv_area)
	TextView tvArea;
	@ViewInject(R.id.submitCompany)
	Button submitBtn;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate and before any field below is touched, because it fills
		// the @ViewInject fields.
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.add_compay));
		userId = IxviRenApplication.getInstance().getUserId() + "";
		// The area popup is built once and handed tv_Area. selectArea only calls show() on it, so
		// it has to exist before the first click.
		dialog = new PathPopupWindowDialog(AddCompanyActivity.this, tv_Area)
				.create();

	}

	/**
	 * 输入公司名称
	 */
	@OnClick(value = R.id.companyName)
	public void inpComNameClick(View v) {

		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
			@Override
			public void onCallback(String result) {
				mTvCompany.setText(result);
			}
		}, null, R.string.company_name, R.string.input_company_dialog_textcontent, InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * 公司昵称
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	@OnClick(value = R.id.llCompanyNickName)
	public void writeCompanyNicClick(View view) {
		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
			@Override
			public void onCallback(String result) {
				mTvCompanyNickName.setText(result);
			}
		}, null, R.string.company_nick_name,
				R.string.input_company_dialog_textnick_name, InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * 上传公司logo
	 * 
	 * @param v
	 **/
	@OnClick(value = R.id.companyLogo)
	public void uploadLgo(View v) {
		type = 1;
		selectCapture();
	}

	/**
	 * 选择营业执照图片
	 * 
	 * @param v
	 **/
	@OnClick(value = R.id.llCompanyPic)
	public void selectPic(View v) {
		type = 2;
		selectCapture();
	}

	/**
	 * 选择职位
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.llJob)
	public void selectJob(View view) {
		Intent intent = new Intent(this, JobActivity.class);
		startActivityForResult(intent, REQ_JOB);
	}

	/**
	 * 公司人数
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.llCompanyNum)
	public void companyNum(View view) {
		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
			@Override
			public void onCallback(String result) {
				// An empty entry puts the placeholder back instead of a blank, because isDataValid
				// detects an unfilled field only by that placeholder text.
				if (result.length() == 0) {
					mTvCompanyNum.setText("未填写");
				} else {
					mTvCompanyNum.setText(result);
				}
			}
		}, null, R.string.company_people_num,
				R.string.input_company_dialog_textcompany_num, InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * 选择地区
	 * 
	 * @param v
	 **/
	@OnClick(value = R.id.llarea)
	public void selectArea(View v) {
		dialog.show();
	}

	/**
	 * 写注册资本
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	@OnClick(value = R.id.llregister_company_money)
	public void writeBounds(View view) {
		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
			@Override
			public void onCallback(String result) {
				if (result.length() == 0) {
					mTvMoney.setText("未填写");
				} else {
					mTvMoney.setText(result);
				}
			}
		}, null, R.string.company_register_bounds,
				R.string.input_company_dialog_textregister_bounds, InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * 写年营业额
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.llYearNum)
	public void writeYearMoney(View view) {
		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
			@Override
			public void onCallback(String result) {
				if (result.length() == 0) {
					mTvyear.setText("未填写");
				} else {
					mTvyear.setText(result);
				}
			}
		}, null, R.string.company_year_num,
				R.string.input_company_dialog_textyear_bounds, InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * 选择所在行业
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.llHangye)
	public void selectSortJob(View view) {
		startActivityForResult(
				new Intent(AddCompanyActivity.this, CompanyHangyeActivity.class),
				REQ_INDUSTORY);
	}

	/**
	 * 经营范围
	 * 
	 * @param v
	 **/
	@OnClick(value = R.id.llCompanyArea)
	public void writeArea(View v) {
		Intent intent = new Intent();
		intent.setClass(AddCompanyActivity.this, BusinessScopeActivity.class);

		startActivityForResult(intent, REQ_BUSSINESS);

	}

	@OnClick(value = R.id.llBuy)
	public void buyClick(View v) {
		startActivityForResult(
				new Intent(AddCompanyActivity.this, AddBuyTagActivity.class),
				REQ_ADDBUYTAG);
	}

	@OnClick(value = R.id.llSale)
	public void saleClick(View v) {
		// Both tag rows open AddBuyTagActivity. Only the request code separates buy tags from sale
		// tags when the result comes back.
		AlertUtil.toastText("我要卖");
		startActivityForResult(
				new Intent(AddCompanyActivity.this, AddBuyTagActivity.class),
				REQ_ADDSALETAG);
	}

	/**
	 * Request codes 0 and 1 are used by pickPhoto and takePhoto, so these values must stay
	 * distinct from 0, 1 and each other.
	 */
	private static final int REQ_BUSSINESS = 131;
	private static final int REQ_JOB = 132;
	private static final int REQ_ADDBUYTAG = 300;
	private static final int REQ_ADDSALETAG = 400;
	private static final int REQ_INDUSTORY = 500;
	private String sortName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Business scope and photos are handled only on RESULT_OK. Photo request code 0 is the
		// gallery and 1 is the camera.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_BUSSINESS:
				busynessMessage = data.getStringExtra("companyMessage");
				tvArea.setText(busynessMessage);
				break;

			case 1:
			case 0:
				doPhoto(requestCode, data);

				break;

			}
		}
		// This switch runs whatever the result code is. A cancelled child usually returns null
		// data, which resets the row to the placeholder so validation will block submission.
		switch (requestCode) {
		case REQ_INDUSTORY:
			if (data == null) {
				tvHangye.setText("未填写");
				return;
			}
			sortName = data.getStringExtra("sort");
			industry = (Industry) data.getSerializableExtra("model");

			// The row shows the sort name joined directly to the industry name. The Industry
			// object is kept so that submitToServer can send its id.
			tvHangye.setText(sortName + industry.getIndustry());
			break;
		case REQ_JOB:
			if (data == null) {
				mTvJob.setText("未填写");
				return;
			}
			job = (Position) data.getSerializableExtra("job");
			mTvJob.setText(job.getPosition());
			break;
		case REQ_ADDBUYTAG:
			if (data == null) {
				tvBuy.setText("未填写");
				return;
			}

			buyTagList = data.getStringArrayListExtra("list");
			// Only the first tag is shown, but the whole list is kept. For example, ["a","b"]
			// shows "a" and later sends both tags.
			tvBuy.setText(buyTagList.get(0));

			break;

		case REQ_ADDSALETAG:
			if (data == null) {
				tvSale.setText("未填写");
				return;
			}
			saleTagList = data.getStringArrayListExtra("list");
			tvSale.setText(saleTagList.get(0));

			break;
		}
	}

	@OnClick(value = R.id.submitCompany)
	public void submitClick(View v) {
		if (isDataValid()) {
			submitToServer();
		}
	}

	/**
	 * Checks eleven display views in order and stops at the first one whose text equals either
	 * placeholder. It shows one toast and returns false. The image rows and the tag lists
	 * themselves are not checked here.
	 */
	boolean isDataValid() {
		boolean valid = false;
		TextView checkedList[] = new TextView[] { mTvCompany,
				mTvCompanyNickName, mTvJob, mTvCompanyNum, mTvMoney, mTvyear,
				tvHangye, tvArea, tvBuy, tvSale, tv_Area };
		for (TextView text : checkedList) {
			// getText() returns a CharSequence. The check works only because equals is called on
			// its value and that value is compared with the String literal.
			if (text.getText().equals("未填写")
					|| text.getText().equals("未选择")) {
				AlertUtil.toastText("请先仔细完善公司信息资料");
				return valid;
			}
		}
		valid = true;
		return valid;
	}

	private Position job;
	private String busynessMessage;// 经营范围

	private void submitToServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", mTvCompany.getText().toString());
		params.addBodyParameter("member", mTvCompanyNum.getText().toString());// 人数
		params.addBodyParameter("shortname", mTvCompanyNickName.getText()
				.toString());
		params.addBodyParameter("registeredcapital", mTvMoney.getText()
				.toString());// 注册资金
		// industry, job and both tag lists are fields filled in onActivityResult. Passing
		// isDataValid implies that their rows were set from a returned result.
		params.addBodyParameter("scopeofbusiness", busynessMessage);// 经营范围
		params.addBodyParameter("industryid", industry.getId()
				+ "");// 行业id
		params.addBodyParameter("userid", IxviRenApplication.getInstance().getUserId()+"");
		params.addBodyParameter("positionId", job.getId() + "");
		// These hold the names that doPhoto took from getDealData when each image was uploaded,
		// not file paths.
		params.addBodyParameter("businesslicense", CompanyLices);
		params.addBodyParameter("logo", companyLog);
		params.addBodyParameter("location", tv_Area.getText().toString());
		params.addBodyParameter("businessVolume", mTvyear.getText().toString());
		// Buy tags and sale tags share one running index i, so the server gets one contiguous
		// businesses array. For example, two buy tags and one sale tag give businesses[0] and [1]
		// with type "1" and businesses[2] with type "2".
		Iterator<String> it = buyTagList.iterator();
		String str = "";
		int i = 0;
		while (it.hasNext()) {
			str = it.next();
			params.addBodyParameter("businesses[" + (i) + "].type", "1");
			params.addBodyParameter("businesses[" + (i) + "].text", str);
			i++;
		}
		it = saleTagList.iterator();

		while (it.hasNext()) {
			str = it.next();
			params.addBodyParameter("businesses[" + (i) + "].type", "2");
			params.addBodyParameter("businesses[" + (i) + "].text", str);
			i++;
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/company", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						popupDialog("正在提交");
					}

					@Override
					public void onFailure(HttpException error, String data) {
						alertNoNetwork();
						error.printStackTrace();
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On success the progress dialog is hidden and the activity finishes with
						// RESULT_OK, which the calling screen receives.
						popupDialog("上传成功");
						hideDialog();
						setResult(RESULT_OK);
						finish();

					}
				});
	}

	private String picPath;
	private static final String TAG = "TAG";
	/**
	 * Set to 1 for the logo or 2 for the licence before the picker opens. doPhoto and uploadPic
	 * read it to decide where the image goes.
	 */
	private int type;
	private String companyLog;// 公司logo
	private String CompanyLices;// 营业执照
	/**
	 * Set by takePhoto before the camera starts, or by doPhoto from the gallery result. doPhoto
	 * then queries it for the file path.
	 */
	private Uri photoUri;

	/**
	 * Offers camera or gallery. Both choices come back through onActivityResult with request code
	 * 1 or 0.
	 */
	public void selectCapture() {
		new PopupSelectDialog(AddCompanyActivity.this,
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

	public void takePhoto() {
		// 检测内存卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Capture only goes ahead with mounted external storage, because the photo is written
			// to a MediaStore row on external storage.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting an empty row gives a content Uri that the camera writes into. The camera
			// result's data is never read, and doPhoto queries this stored Uri instead.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	public void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
	}

	private void doPhoto(int requestCode, Intent data) {

		if (requestCode == 0)// 从相册取图片
		{
			// Only the gallery path needs a returned Uri. For the camera path photoUri is already
			// set by takePhoto.
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}

		String[] projection = { MediaStore.Images.Media.DATA };
		// Resolves the Uri to a file path through the DATA column. If the cursor is null, picPath
		// keeps whatever value it had before.
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picPath = cursor.getString(column_index);
			// API 14 以下需要手动关闭
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}
		Log.i(TAG, "imagePath = " + picPath);
		// Only paths ending in .png, .PNG, .jpg or .JPG are accepted. For example, "x.jpeg" or
		// "x.Jpg" falls through to the error toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			switch (type) {
			case 1:
				// picName is stored in a field so that the background Runnable below can read it.
				picName = getDealData("companyLogo");
				companyLog = picName;
				break;
			// Case 2 has no break and falls into default, which only breaks.
			case 2:
				picName = getDealData("license");
				CompanyLices = picName;
			default:
				break;
			}
			// uploadPic runs off the UI thread, so showing and hiding the dialog is posted back
			// with runOnUiThread. The finally block hides it whether uploadPic returns or throws.
			new Thread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							popupDialog("正在上传图片");
						}
					});
					try {
						uploadPic(picName, picPath);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						runOnUiThread(new Runnable() {
							public void run() {
								hideDialog();
							}
						});
					}
				}
			}).start();

		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	private String picName;

	/*****
	 * http 上传公司图片
	 * 
	 * @param picName
	 * @param picPath
	 */
	private void uploadPic(final String picName, final String picPath) {
		Log.i("tag", "picName=" + picName + "  picPath=" + picPath);
		RequestParams params = new RequestParams();
		if (type == 1) {
			params.addBodyParameter(getDealData("companyLogo"), new File(
					picPath));
		} else {
			params
					.addBodyParameter(getDealData("license"), new File(
							picPath));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8090/FileUpload/upload/company", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						popupDialog("图片上传中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AlertUtil.toastText("上传成功");
						// The view updates are posted with runOnUiThread. type is read when the
						// response arrives, to choose between a 200x200 logo thumbnail and marking
						// the licence row as uploaded.
						runOnUiThread(new Runnable() {
							public void run() {
								hideDialog();
								switch (type) {
								// 公司logo
								case 1:
									Bitmap bitmap = ImageUtils.loadImgThumbnail(
											picPath, 200, 200);
									ivCompanyLogo.setImageBitmap(bitmap);

									break;
								case 2:// 公司营业执照
									tvCompanyPic.setText("已上传");
									tvCompanyPic
											.setTextColor(getResources().getColor(R.color.login_warning_text));
									break;

								default:
									break;
								}
							}

						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
						alertNoNetwork();
					}
				});
	}

	/**
	 * Filled from the REQ_INDUSTORY result. submitToServer sends its id as industryid.
	 */
	private Industry industry;
	/**
	 * Filled from the REQ_ADDBUYTAG and REQ_ADDSALETAG results. Each element becomes one
	 * businesses entry, with type "1" for buy and "2" for sale.
	 */
	private ArrayList<String> buyTagList;
	private ArrayList<String> saleTagList;
	/**
	 * Created in onCreate and shown by selectArea. It is the only thing in this code that is given
	 * tv_Area.
	 */
	private PathPopupWindowDialog dialog;

}
