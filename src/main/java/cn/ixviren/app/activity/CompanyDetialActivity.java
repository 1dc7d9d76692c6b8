/*
 * Shows one company's profile and lets the user edit and resubmit it. onCreate reads the company
 * id from the intent, initData fetches the record by GET, and setData fills the views while
 * keeping the industry id, position id and tag lists as fallbacks. Each row's click handler edits
 * a value in one of two ways: an input dialog that writes straight into a view, or a picker
 * activity whose result onActivityResult copies into views and fields. The logo is taken by camera
 * or gallery, resolved to a file path and uploaded separately, with its name kept in companyLog.
 * The submit button then POSTs the views' text plus those fields, and a SUCCESS reply finishes the
 * activity with RESULT_OK.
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
import com.ixviren.shangdao.bean.Business;
import com.ixviren.shangdao.bean.Company;
import com.ixviren.shangdao.bean.Industry;
import com.ixviren.shangdao.bean.Position;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.ImageUtils;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.PathPopupWindowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

@ContentView(R.layout.activity_companydetial)
public class CompanyDetialActivity extends BaseActivity {

	private static final String TAG = "TAG";
	private Company model;
	private String userId;
	private String companyId;

	@ViewInject(R.id.llCompanyArea)
	LinearLayout llButton;

	@ViewInject(R.id.ivCompanyLogo)
	ImageView Logo;

	@ViewInject(R.id.tvCompany)
	TextView mTvCompany;

	@ViewInject(R.id.tvCompanyNickName)
	TextView mTvCompanyNickName;

	@ViewInject(R.id.tvCompanyNum)
	TextView mTvCompanyNum;

	@ViewInject(R.id.tvCompanyPic)
	TextView tvCompanyPic;

	@ViewInject(R.id.tv_Job)
	TextView mTvJob;

	@ViewInject(R.id.tvHangye)
	TextView tvHangye;

	@ViewInject(R.id.tv_area)
	TextView tvArea;
	@ViewInject(R.id.tvArea)
	TextView tv_Area;
	@ViewInject(R.id.tvBuy)
	TextView tvBuy;
	@ViewInject(R.id.tv_sale)
	TextView tvSale;
	@ViewInject(R.id.tv_money)
	TextView mTvMoney;
	@ViewInject(R.id.tv_year_num)
	TextView mTvyear;

	/**
	 * Request codes for startActivityForResult; they differ from each other and from 0 (gallery)
	 * and 1 (camera), so onActivityResult can tell every result apart.
	 */
	private static final int REQ_JOB = 132;
	private static final int REQ_BUSSINESS = 131;
	private static final int REQ_ADDBUYTAG = 300;
	private static final int REQ_ADDSALETAG = 400;
	private static final int REQ_INDUSTORY = 500;
	/**
	 * Scope text returned by BusinessScopeActivity; while it is null, submit sends whatever tvArea
	 * currently shows.
	 */
	private String busynessMessage;
	private PathPopupWindowDialog dialog;
	private String sortName;
	/**
	 * industry and job stay null until their picker returns; submit then falls back to industryid
	 * and positionId taken from the loaded record.
	 */
	private Industry industry;
	private Position job;
	/**
	 * Tag lists chosen in AddBuyTagActivity; when non-null they replace the server's
	 * buyList/saleList at submit time.
	 */
	private ArrayList<String> buyTagList;
	private ArrayList<String> saleTagList;

	private String companyLices;
	private int positionId;
	private int industryid;
	private List<Business> buyList;
	private List<Business> saleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		String companyName = getIntent().getStringExtra("company_name");
		// Concatenating with "" turns the id into a string whatever its type.
		userId = "" + IxviRenApplication.getInstance().getUserId();

		if (companyName != null) {
			initActionBar(companyName);
		}
		companyId = getIntent().getStringExtra("companyId");

		// The area picker is built once around tv_Area and only shown by selectArea; submit reads
		// the location back from tv_Area's text.
		dialog = new PathPopupWindowDialog(this, tv_Area).create();

		initData();
		// A click on the view returned by setSubmitListener runs submitToServer.
		setSubmitListener().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitToServer();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initData() {

		// String.format prints a null argument as "null", so a missing companyId extra becomes
		// that literal path segment.
		String formatUrl = String.format("http://203.0.113.1:8080/company/%s", companyId);

		HttpUtils httpUtils = new HttpUtils();

		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		// 设置默认请求的缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		// The loading dialog spans the request; on failure the views keep their layout text and a
		// no-network alert is shown.
		httpUtils.send(HttpRequest.HttpMethod.GET, formatUrl, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				hideDialog();
				alertNoNetwork();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideDialog();
				ParseData(responseInfo.result);

			}
		});

	}

	/**
	 * Decodes the reply into a ResultBean of Company. A null bean or null body leaves the screen
	 * untouched; model is assigned on the UI thread, while setData runs on the calling thread.
	 */
	protected void ParseData(String result) {
		ResultBean<Company> bean = ResultBean.getInstance().fromJson(result,
				Company.class);
		if (bean != null) {

			final Company company = bean.getBody();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					model = company;
				}
			});
			if (company != null) {
				setData(company);
			}
		}
	}

	private void setData(Company company) {

		// Without a logo URL the image view keeps its layout image; with one, the loader also gets
		// R.drawable.default_image.
		if (company.getLogo() != null) {
			LoaderImageUtils.getInstance().displayImage(company.getLogo(),
					Logo, R.drawable.default_image);
		}
		mTvCompany.setText(company.getName() == null ? "" : company.getName());
		mTvCompanyNickName.setText(company.getShortname() == null ? "" : company
				.getShortname());

		// License status maps 0 to not uploaded, 1 to under review, 2 to rejected and 3 to
		// approved, each with its own color; any other value leaves tvCompanyPic as the layout had
		// it.
		switch (company.getLicense()) {
		case 0:
			tvCompanyPic.setText("未上传");
			tvCompanyPic.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case 1:
			tvCompanyPic.setText("审核中");
			tvCompanyPic.setTextColor(getResources().getColor(R.color.login_warning_text));
			break;
		case 2:
			tvCompanyPic.setText("审核未通过");
			tvCompanyPic.setTextColor(getResources().getColor(R.color.login_warning_text));
			break;
		case 3:
			tvCompanyPic.setText("已通过");
			tvCompanyPic.setTextColor(getResources().getColor(R.color.login_green_text));
			break;

		default:
			break;
		}
		// A null field shows "未填写" (not filled); prefixing with "" turns any non-null value into
		// its string form.
		mTvJob.setText(company.getPositionName() == null ? "未填写" : ""
				+ company.getPositionName());
		mTvCompanyNum.setText(company.getMember() == null ? "未填写" : ""
				+ company.getMember());

		mTvMoney.setText(company.getRegisteredcapital() == null ? "未填写" : ""
				+ company.getRegisteredcapital());
		mTvyear.setText(company.getBusinessVolume() == null ? "未填写" : ""
				+ company.getBusinessVolume());

		tvArea.setText(company
				.getScopeofbusiness() == null ? "未填写" : company
				.getScopeofbusiness());

		tvHangye.setText(company.getIndustry() == null ? "未填写" : company
				.getIndustry());

		// Kept so that submit can resend the current industry and position when no picker result
		// has replaced them.
		industryid = company.getIndustryid();
		positionId = company.getPositionId();

		buyList = company.getBuyList();
		saleList = company.getSaleList();

		// Only the first tag appears in the summary row; the whole list stays in buyList/saleList
		// for resubmission.
		if (company.getBuyList() != null && !company.getBuyList().isEmpty()) {
			tvBuy.setText((company.getBuyList().get(0)).getText());
		} else {
			tvBuy.setText("未填写");
		}
		if (company.getSaleList() != null && !company.getSaleList().isEmpty()) {
			tvSale.setText((company.getSaleList().get(0)).getText());
		} else {
			tvSale.setText("未填写");
		}

		tv_Area.setText(company.getLocation() == null ? "未填写" : company
				.getLocation());

	}

	// 输入公司简称
	@OnClick(R.id.llCompanyArea)
	@SuppressLint("NewApi")
	public void writeCompanyNicClick(View view) {

		InputDialog.newInstance(getFragmentManager(),
				new InputDialog.InputCallback() {

					@Override
					public void onCallback(String result) {
						mTvCompanyNickName.setText(result);
					}
				}, null, R.string.company_nick_name,
				R.string.input_company_dialog_textnick_name,
				InputType.TYPE_CLASS_TEXT);
		initSubmitButton("保存");

	}

	// 上传公司logo
	@OnClick(R.id.ivCompanyLogo)
	public void uploadLgo(View v) {
		selectCapture();
		initSubmitButton("保存");

	}

	// 选择职位
	@OnClick(R.id.llCompanyJob)
	public void selectJob(View view) {
		Intent intent = new Intent(this, JobActivity.class);
		startActivityForResult(intent, REQ_JOB);
		initSubmitButton("保存");

	}

	// 输入公司人数
	@OnClick(R.id.llCompanyNum)
	public void companyNum(View view) {

		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {

			@Override
			public void onCallback(String result) {
				// An empty entry is shown as "0", so the member count sent on submit is never
				// blank.
				if (result.length() == 0) {
					mTvCompanyNum.setText("0");
				} else {
					mTvCompanyNum.setText(result);
				}

			}
		}, null, R.string.company_people_num,
				R.string.input_company_dialog_textcompany_num,
				InputType.TYPE_CLASS_NUMBER);
		initSubmitButton("保存");
	}

	// 选择地区
	@OnClick(R.id.llCompanyAddr)
	public void selectArea(View v) {
		initSubmitButton("保存");
		dialog.show();
	}

	// 选择注册资本
	@OnClick(R.id.llCompanyCaptial)
	@SuppressLint("NewApi")
	public void writeBounds(View view) {

		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {

			@Override
			public void onCallback(String result) {
				if (result.length() == 0) {
					mTvMoney.setText("0");
				} else {
					mTvMoney.setText(result);
				}

			}
		}, null, R.string.company_register_bounds,
				R.string.input_company_dialog_textregister_bounds,
				InputType.TYPE_CLASS_NUMBER);
		initSubmitButton("保存");

	}

	// 选择年产值
	@OnClick(R.id.llCompanyYear)
	public void writeYearMoney(View view) {
		InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {

			@Override
			public void onCallback(String result) {
				if (result.length() == 0) {
					mTvyear.setText("0");
				} else {
					mTvyear.setText(result);
				}

			}
		}, null, R.string.company_year_num,
				R.string.input_company_dialog_textyear_bounds,
				InputType.TYPE_CLASS_NUMBER);
		initSubmitButton("保存");
	}

	// 选择行业
	@OnClick(R.id.llCompanySort)
	public void selectSortJob(View view) {
		Intent intent = new Intent(this, CompanyHangyeActivity.class);
		startActivityForResult(intent, REQ_INDUSTORY);
		initSubmitButton("保存");
	}

	// 选择经营范围
	@OnClick(R.id.llCompanyScope)
	public void writeArea(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BusinessScopeActivity.class);
		startActivityForResult(intent, REQ_BUSSINESS);
		initSubmitButton("保存");
	}

	// 写求购标签
	@OnClick(R.id.llCompanyBuyTag)
	public void buyClick(View v) {
		Intent intent = new Intent(this, AddBuyTagActivity.class);
		startActivityForResult(intent, REQ_ADDBUYTAG);
		initSubmitButton("保存");
	}

	// 写供应标签
	@OnClick(R.id.llCompanySaleTag)
	public void saleClick(View v) {
		Intent intent = new Intent(this, AddBuyTagActivity.class);
		startActivityForResult(intent, REQ_ADDSALETAG);
		initSubmitButton("保存");
	}

	// 上传至服务器
	private void submitToServer() {
		HttpUtils httpUtils = new HttpUtils();
		// 封装数据
		RequestParams params = new RequestParams();

		// Most values are read back from the views, so whatever setData or an edit put there,
		// including placeholder text, is what gets sent.
		params.addBodyParameter("id", companyId);
		params.addBodyParameter("name", mTvCompany.getText().toString());
		params.addBodyParameter("member", mTvCompanyNum.getText().toString());
		params.addBodyParameter("shortname", mTvCompanyNickName.getText()
				.toString());

		params.addBodyParameter("registeredcapital",
				mTvMoney.getText().toString());
		params.addBodyParameter("scopeofbusiness",
				busynessMessage == null ? tvArea.getText().toString()
						: busynessMessage);

		// A picker result wins; otherwise the loaded id is sent, e.g. industry null and industryid
		// 7 sends "7".
		params.addBodyParameter("industryid", industry == null ? ""
				+ industryid : "" + industry.getId());

		params.addBodyParameter("userid", ""
				+ IxviRenApplication.getInstance().getUserId());

		params.addBodyParameter("positionId", job == null ? positionId + ""
				: "" + job.getId());

		// The logo is sent only after doPhoto has set a name, so an unchanged logo is left out.
		if (!CheckUtil.isEmpty(companyLog)) {
			params.addBodyParameter("logo", companyLog);
		}

		params.addBodyParameter("location", tv_Area.getText().toString());
		params.addBodyParameter("businessVolume", mTvyear.getText().toString());

		// One counter indexes both loops, so sale entries continue after buy entries: two buy tags
		// and one sale tag give businesses[0] and [1] with type 1 and businesses[2] with type 2.
		int i = 0;
		// A null buyTagList means no new tags were picked, so the server's buyList is resent to
		// keep the existing tags.
		if (buyTagList == null) {
			if (buyList != null) {
				for (Business s : buyList) {

					params.addBodyParameter("businesses[" + i + "].type", "1");
					params.addBodyParameter("businesses[" + i + "].text", s.getText());
					Log.i("buyTagList", s.getText());
					i++;

				}
			}
		} else {
			for (String s : buyTagList) {

				params.addBodyParameter("businesses[" + i + "].type", "1");
				params.addBodyParameter("businesses[" + i + "].text", s);
				Log.i(TAG, "buyTAGList不等于空+" + s);
				i++;

			}
		}

		if (saleTagList == null) {
			if (saleList != null) {
				for (Business s : saleList) {

					params.addBodyParameter("businesses[" + i + "].type", "2");
					params.addBodyParameter("businesses[" + i + "].text", s.getText());
					Log.i(TAG, "saleTAGList等于空+" + s.getText());
					i++;

				}
			}
		} else {
			for (String s : saleTagList) {

				params.addBodyParameter("businesses[" + i + "].type", "2");
				params.addBodyParameter("businesses[" + i + "].text", s);
				Log.i(TAG, "saleTAGList不等于空+" + s + "不等于空");
				i++;

			}
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/company", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						popupDialog("修改中...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						hideDialog();
						alertNoNetwork();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						// 服务端返回的消息为JSON格式
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							// Only a msg of "SUCCESS" closes the screen with RESULT_OK; another
							// msg shows a toast, and a reply with no msg throws JSONException,
							// which is only printed, so the screen stays open.
							if ("SUCCESS".equals(jobj.getString("msg"))) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideDialog();
										setResult(RESULT_OK);
										finish();
									}
								});
							} else {
								AlertUtil.toastText("修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// && binds tighter than ||, so a gallery result (code 0) reaches doPhoto whatever the
		// resultCode and relies on doPhoto's null-data check, while a camera result (code 1) needs
		// RESULT_OK.
		if (requestCode == 0 || requestCode == 1 && resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		} else if (requestCode == 1 && photoUri != null) { // 未拍照：删去为照片插入的空记录
			getContentResolver().delete(photoUri, null, null);
		}
		// Picker results apply only on RESULT_OK; a null intent resets the row to "未填写" and
		// returns before anything else.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_BUSSINESS:
				if (data == null) {
					tvArea.setText("未填写");
					return;
				}
				busynessMessage = data.getStringExtra("companyMessage");
				tvArea.setText(busynessMessage);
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
				// The first tag becomes the summary, so the picker is expected to return a
				// non-empty list here.
				buyTagList = data.getStringArrayListExtra("list");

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
			case REQ_INDUSTORY:
				if (data == null) {
					tvHangye.setText("未填写");
					return;
				}
				sortName = data.getStringExtra("sort");
				industry = (Industry) data.getSerializableExtra("model");
				// The row text joins the sort name and the industry name with no separator.
				tvHangye.setText(sortName + industry.getIndustry());
				break;
			}
		}
	}

	public static final String KEY_PHOTO_PATH = "photo_path";
	private String picPath;
	private String companyLog;
	private Uri photoUri;
	private String picName;

	/**
	 * Offers camera or gallery; either choice starts an activity whose result comes back through
	 * onActivityResult to doPhoto.
	 */
	public void selectCapture() {

		new PopupSelectDialog(CompanyDetialActivity.this,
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

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 检查sd card
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row gives the camera a URI to write into; doPhoto later queries
			// this same photoUri for its file path.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(getImageByCamera, 1);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	public void pickPhoto() {
		Intent getImage = new Intent();
		getImage.setType("image/*");
		getImage.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 0 marks a gallery pick and 1 (in takePhoto) a camera shot; doPhoto branches
		// on these codes.
		startActivityForResult(getImage, 0);
	}

	private void doPhoto(int requestCode, Intent data) {

		if (requestCode == 0) // 从相册取图片
		{
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			// For a gallery pick the returned URI replaces photoUri; a camera shot keeps the URI
			// inserted in takePhoto.
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The DATA column holds the file path on the device, and the first row's value becomes
		// picPath; if the cursor is null, picPath keeps its previous value.
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}

		Log.i(TAG, "imagePath = " + picPath);
		// Only paths ending in .png, .PNG, .jpg or .JPG pass; mixed case such as .Jpg, or any
		// other format, gets the error toast instead.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			picName = getDealData("companyLogo");
			// companyLog is set here, before the upload is sent, and submitToServer includes it as
			// logo.
			companyLog = picName;
			// The upload is started off the UI thread, and the dialog calls are posted back with
			// runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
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
							@Override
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

	private void uploadPic(String picName, final String picPath) {
		// 封装数据
		RequestParams params = new RequestParams();

		// The image goes as a multipart file body, under the field name returned by getDealData.
		params.addBodyParameter(getDealData("companyLogo"), new File(picPath));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8090/FileUpload/upload/company", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						popupDialog("图片上传中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AlertUtil.toastText("上传成功");
						hideDialog();
						runOnUiThread(new Runnable() {

							@SuppressLint("ResourceAsColor")
							@Override
							public void run() {
								// On success the logo view shows a 200 by 200 thumbnail decoded
								// from the local file, not from the server copy.
								Bitmap bitmap = ImageUtils.loadImgThumbnail(
										picPath, 200, 200);
								Logo.setImageBitmap(bitmap);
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

}
