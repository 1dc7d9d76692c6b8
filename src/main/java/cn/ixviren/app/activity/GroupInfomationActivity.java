/*
 * Shows a chat group's profile (name, number, avatar, description) taken from the launching
 * Intent. The group owner can edit the name, avatar and description; any member can clear local
 * history, and the bottom button either dissolves the group (owner) or leaves it (others). Every
 * edit goes through updataGroupInfo, which posts one field to the group server and, on success,
 * refreshes the view and writes the new values into the launching Intent returned with
 * setResult(1). The avatar runs selectCapture, then camera (request 1) or gallery (request 2),
 * then crop (request 0), then uploadNewPhoto, uploadPic and updataGroupInfo(2). picName must be
 * set before the camera or crop intents are built, because both temp-file helpers derive the file
 * path from it.
 */
package cn.ixviren.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.InputDialog;
import cn.ixviren.app.dialog.PopupSelectDialog;
import cn.ixviren.app.dialog.PromptDialog;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.Contansts;
import com.ixviren.util.FileUtils;
import com.ixviren.util.ImageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料
 */
@SuppressLint("NewApi")
public class GroupInfomationActivity extends BaseActivity
{
	// 文件存储根目录
	private final static String FILE_SAVEPATH = Contansts.FILE_SAVEPATH;

	/** 照片临时存储路径图片的uri */
	private Uri origUri;
	/** 压缩照片后的uri */
	private Uri cropUri;
	/**
	 * Target file shared by camera capture and crop output; the two temp-file helpers set it
	 * together with protraitPath, and uploadNewPhoto and uploadPic read both.
	 */
	private File protraitFile;
	/**
	 * Thumbnail decoded on the worker thread in uploadNewPhoto and shown by its Handler on the UI
	 * thread.
	 */
	private Bitmap protraitBitmap;
	private String protraitPath;

	/** 显示图片的宽高值，单位为PX */
	private final static int CROP = 200;

	/**
	 * Chat SDK group id, used for the local conversation, for leaving or dissolving through
	 * EMGroupManager, and as the dissolve request key. The server record id used by the update and
	 * remove-member requests is the separate field id.
	 */
	private String groupId;
	private RelativeLayout rlEmptyMsg, rlGroupName, rlGroupHeader,
			rlGroupInstruction;// 清空聊天记录
	private ImageView ivGroupheader, ivLine1, ivLine2, ivLine3;
	private TextView tvGroupName, tvGroupId, tvGroupInstruction;
	private Button btnBack;

	private EMGroup group;
	/**
	 * The launching Intent, reused to carry results: the extras put into it are what setResult(1,
	 * getIntent) hands back to the caller.
	 */
	private Intent getIntent;

	private String groupName;
	private String groupNum;
	private String headPic;
	private String desc;
	private String id;
	/**
	 * Decides which rows are editable and whether the bottom button dissolves the group or leaves
	 * it.
	 */
	private boolean isOwner;
	/**
	 * Created lazily on the first click in onClick. updataGroupInfo, exitGrop and deleteGrop
	 * dereference it, so they rely on onClick having run first.
	 */
	private ProgressDialog progressDialog;
	private ContactDao dao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_infomation_layout);
		getIntent = getIntent();
		groupId = getIntent.getStringExtra("groupId");

		// Missing extras become "" so the TextViews and the headPic check never see null; id and
		// groupId stay null when absent.
		groupName = getIntent.getStringExtra("groupName") == null ? ""
				: getIntent.getStringExtra("groupName");
		groupNum = getIntent.getStringExtra("groupNum") == null ? ""
				: getIntent.getStringExtra("groupNum");
		id = getIntent.getStringExtra("id");
		headPic = getIntent.getStringExtra("headPic") == null ? ""
				: getIntent.getStringExtra("headPic");
		desc = getIntent.getStringExtra("desc") == null ? "" : getIntent
				.getStringExtra("desc");

		// group is dereferenced at once, so groupId must name a group the manager already holds.
		group = EMGroupManager.getInstance().getGroup(groupId);

		isOwner = EMChatManager.getInstance().getCurrentUser()
				.equals(group.getOwner());

		initActionBar("群资料");

		initView();

	}

	// 初始化组件
	private void initView()
	{

		rlGroupName = (RelativeLayout) findViewById(R.id.groupinfo_rl_groupname);
		ivLine1 = (ImageView) findViewById(R.id.groupinfo_iv_line1);
		tvGroupName = (TextView) findViewById(R.id.groupinfo_tv_groupname);
		rlGroupHeader = (RelativeLayout) findViewById(R.id.groupinfo_rl_groupheader);
		ivLine2 = (ImageView) findViewById(R.id.groupinfo_iv_line2);
		ivGroupheader = (ImageView) findViewById(R.id.groupinfo_iv_groupheader);
		rlGroupInstruction = (RelativeLayout) findViewById(R.id.groupinfo_rl_groupinstruction);
		ivLine3 = (ImageView) findViewById(R.id.groupinfo_iv_line3);
		tvGroupInstruction = (TextView) findViewById(R.id.groupinfo_tv_groupinstruction);
		tvGroupId = (TextView) findViewById(R.id.groupinfo_tv_groupId);
		rlEmptyMsg = (RelativeLayout) findViewById(R.id.groupinfo_rl_emptyMsg);
		btnBack = (Button) findViewById(R.id.groupinfo_btn_back);

		tvGroupName.setText(groupName);
		tvGroupId.setText(groupNum);
		tvGroupInstruction.setText(desc);
		// A non-empty headPic is loaded asynchronously into the avatar view, with the default
		// avatar shown if loading fails.
		if (headPic != null && !"".equals(headPic))
		{
			BitmapUtils bit = new BitmapUtils(this);
			bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
			bit.display(ivGroupheader, headPic);
		} else
		{
			ivGroupheader.setImageResource(R.drawable.default_avatar);
		}
		// Owners get clickable edit rows and visible separator lines, while others see rows that
		// do not react to clicks. The button label switches between dissolving the group and
		// deleting it and leaving.
		if (isOwner)
		{
			rlGroupName.setClickable(true);
			ivLine1.setVisibility(View.VISIBLE);
			rlGroupHeader.setClickable(true);
			ivLine2.setVisibility(View.VISIBLE);
			rlGroupInstruction.setClickable(true);
			ivLine3.setVisibility(View.VISIBLE);
			btnBack.setText("解散群组");
		} else
		{
			rlGroupName.setClickable(false);
			ivLine1.setVisibility(View.INVISIBLE);
			rlGroupHeader.setClickable(false);
			ivLine2.setVisibility(View.INVISIBLE);
			rlGroupInstruction.setClickable(false);
			ivLine3.setVisibility(View.INVISIBLE);
			btnBack.setText("删除并退出");
		}

	}

	/**
	 * Single click handler for every row and for the button, dispatched by view id.
	 */
	public void onClick(View v)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		switch (v.getId())
		{

		case R.id.groupinfo_rl_groupname:// 群名称

			// The entered text becomes groupName before the server confirms it; updataGroupInfo
			// ignores an empty result, so the label stays unchanged in that case.
			InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback()
			{

				@Override
				public void onCallback(String result)
				{
					groupName = result;
					updataGroupInfo(1, groupName);

				}
			}, null, R.string.update_groupname_title,
					R.string.update_groupname_message, InputType.TYPE_CLASS_TEXT);
			break;

		case R.id.groupinfo_rl_groupheader:// 群头像
			// Unique per pick: for groupId "g1" and a clock of 123 ms this gives
			// "g1123groupPic.jpg". It must be set before selectCapture, because the temp-file
			// helpers append it to FILE_SAVEPATH.
			picName = groupId + System.currentTimeMillis() + "groupPic" + ".jpg";
			// 先选图、裁剪并上传，上传成功后再把文件名告诉服务器
			selectCapture();
			break;

		case R.id.groupinfo_rl_groupinstruction:// 群介绍

			// The edited description is handled in onActivityResult by result code 20, not by this
			// request code 3.
			Intent intent = new Intent(this,
					GroupUpdateInstructionActivity.class);
			intent.putExtra("desc", desc);
			startActivityForResult(intent, 3);// 要求跳转返回到本页面并且刷新UI，order=3
			break;

		// 聊天记录
		case R.id.groupinfo_rl_emptyMsg:// 清空聊天记录

			PromptDialog.newInstance(getFragmentManager(),
					new PromptDialog.DialogCallback()
					{
						@Override
						public void onButtonClicked()
						{
							clearGroupHistory(); // 清空本次聊天

						}
					}, "温馨提示", "确认清空聊天记录?");
			break;
		case R.id.groupinfo_btn_back:

			// Only dissolving asks for confirmation; a non-owner leaves as soon as the button is
			// clicked.
			if (isOwner)
			{

				PromptDialog.newInstance(getFragmentManager(),
						new PromptDialog.DialogCallback()
						{
							@Override
							public void onButtonClicked()
							{
								deleteGrop();
							}
						}, "提示", "确认解散该群?");
			} else
			{
				exitGrop();
			}
			break;
		default:
			break;
		}

	}

	// 更新群资料
	private void updataGroupInfo(final int type, String result)
	{

		// A null or empty result does nothing: no dialog and no request. type selects the body
		// field: 1 is the name, 2 the avatar, 3 the description, and any other value sends only
		// id.
		if (!TextUtils.isEmpty(result))
		{
			HttpUtils http = new HttpUtils();
			// Sets the HTTP cache expiry to 10000 ms.
			http.configCurrentHttpCacheExpiry(10000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			switch (type)
			{
			case 1:

				progressDialog.setMessage("正在修改群名称");
				params.addBodyParameter("name", result);

				break;
			case 2:

				// The avatar case sets no message of its own; the shared show call below reopens
				// the dialog with its earlier text.
				progressDialog.dismiss();
				params.addBodyParameter("avatar", result);
				break;
			case 3:

				progressDialog.setMessage("正在修改群简介");
				params.addBodyParameter("desc", result);
				break;

			default:
				break;
			}
			progressDialog.show();
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080//group",
					params, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException error, String msg)
						{
							Toast.makeText(GroupInfomationActivity.this,
									"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							// The response must be JSON with a "msg" key. Only "SUCCESS" changes
							// the UI; any other msg just closes the dialog, and malformed JSON or
							// a missing key lands in the JSONException handler.
							final String result = responseInfo.result;
							try
							{
								progressDialog.dismiss();
								JSONObject jsonObj = new JSONObject(result);
								String msg = jsonObj.getString("msg");
								if ("SUCCESS".equals(msg))
								{

									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											// Case 1 shows the groupName already set from the
											// input dialog; case 3 shows the desc that
											// onActivityResult stored before the request was sent.
											switch (type)
											{
											case 1:
												tvGroupName.setText(groupName);
												Toast.makeText(
														GroupInfomationActivity.this,
														"修改群名称成功",
														Toast.LENGTH_LONG).show();
												break;
											case 2:

												Toast.makeText(GroupInfomationActivity.this,
														"修改群头像成功", Toast.LENGTH_LONG).show();

												break;
											case 3:
												Toast.makeText(
														GroupInfomationActivity.this,
														"修改群简介成功",
														Toast.LENGTH_LONG)
														.show();
												tvGroupInstruction
														.setText(desc);
												break;
											}
											// After any successful update, the current desc and
											// groupName are put into the result Intent so the
											// caller receives them when this screen closes. The
											// avatar path is added separately by uploadPic.
											getIntent.putExtra("desc", desc);
											getIntent.putExtra("groupName",
													groupName);
											setResult(1, getIntent);
										}
									});

								}
							} catch (JSONException e)
							{
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}

					});
		}

	}

	/**
	 * 清空群聊天记录
	 */
	public void clearGroupHistory()
	{
		// Clears only the local conversation stored under this group's SDK id.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
	}

	/**
	 * 退出群组
	 */
	private void exitGrop()
	{

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		// Removes the current user through the server's indexed member field; the user id is
		// turned into a string by concatenating it with "".
		params.addBodyParameter("id", id);
		params.addBodyParameter("members[0].memberid", IxviRenApplication
				.getInstance().getUserId()
				+ "");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/group/removeMembers",
				params, new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(GroupInfomationActivity.this,
								"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result = responseInfo.result;
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							String msg = jsonObject.getString("msg");
							// The SDK exit runs only after the server confirms. exitFromGroup
							// blocks, so it runs on a new thread, and every UI change is posted
							// back through runOnUiThread.
							if ("SUCCESS".equals(msg))
							{
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										progressDialog.setMessage("正在退出群组");
										progressDialog.show();
										new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													EMGroupManager
															.getInstance()
															.exitFromGroup(
																	groupId);
													runOnUiThread(new Runnable()
													{

														@Override
														public void run()
														{
															progressDialog
																	.dismiss();
															// Closes the settings and chat screens through their
															// static instance references, so the user does not
															// return to a group they left.
															if (GroupSettingActivity.activityInstance != null)
															{
																GroupSettingActivity.activityInstance
																		.finish();
															}
															if (ChatActivity.activityInstance != null)
															{
																ChatActivity.activityInstance
																		.finish();
															}
															finish();

														}
													});
												} catch (final Exception e)
												{
													runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															progressDialog
																	.dismiss();
															// The failure toast shows the localized text, a
															// space, then the exception message.
															Toast.makeText(
																	getApplicationContext(),
																	getResources()
																			.getString(
																					R.string.Exit_the_group_chat_failure)
																			+ " "
																			+ e.getMessage(),
																	Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										}).start();
									}
								});
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 解散群组
	 */
	private void deleteGrop()
	{
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		// Dissolving is keyed by the SDK groupId, not the server record id.
		params.addBodyParameter("groupId", groupId);
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/group/delete",
				params, new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(GroupInfomationActivity.this,
								"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result = responseInfo.result;
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							String msg = jsonObject.getString("msg");
							if ("SUCCESS".equals(msg))
							{
								runOnUiThread(new Runnable()
								{
									
									@Override
									public void run()
									{
										progressDialog.setMessage("正在解散群组");
										progressDialog.show();
										// The failure text is read on the UI thread before the
										// worker starts, so the worker only concatenates it with
										// the exception message.
										final String dissolveFailedText = getResources()
												.getString(
														R.string.Dissolve_group_chat_tofail);
										new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													EMGroupManager
															.getInstance()
															.exitAndDeleteGroup(
																	groupId);
													runOnUiThread(new Runnable()
													{

														@Override
														public void run()
														{
															progressDialog
																	.dismiss();
															// finish only requests closing, so calling it before
															// finishing the other screens still lets them close.
															finish();
															if (GroupSettingActivity.activityInstance != null)
															{
																GroupSettingActivity.activityInstance
																		.finish();
															}
															if (ChatActivity.activityInstance != null)
															{
																ChatActivity.activityInstance
																		.finish();
															}
														}
													});
												} catch (final Exception e)
												{
													runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															progressDialog
																	.dismiss();
															Toast.makeText(
																	getApplicationContext(),
																	dissolveFailedText
																			+ e.getMessage(),
																	Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										}).start();
									}
								});
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		// Two independent switches run for every result. The first is keyed by result code, where
		// 20 means the description editor returned text. The second is keyed by request code: 0
		// crop, 1 camera, 2 gallery.
		switch (resultCode)
		{
		case 20:
			if (data != null)
			{
				desc = data.getStringExtra("desc");
				updataGroupInfo(3, desc);
			}
			break;

		default:
			break;
		}

		switch (requestCode)
		{
		// A finished crop has already written the file at protraitPath, so uploadNewPhoto reads it
		// from there.
		case 0:
			if (data != null)
			{
				uploadNewPhoto();
			}
			break;
		case 1:
			// 取消拍照时不裁剪
			if (resultCode == RESULT_OK)
			{
				// The camera wrote its image to origUri, set by getCameraTempFile when the capture
				// intent was built.
				startActionCrop(origUri);
			}
			break;
		case 2:
			// 取消选择图片时没有返回数据
			if (data != null)
			{
				Uri uri = data.getData();
				startActionCrop(uri);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择拍照方式
	 */
	public void selectCapture()
	{
		// Offers camera or gallery; each listener starts the matching pick flow.
		new PopupSelectDialog(this, new PopupSelectDialog.PopupSelectCameraListener()
		{
			@Override
			public void onSelectCapicture()
			{
				startActionCamera();

			}
		}, new PopupSelectDialog.PopupSelectGarllyListener()
		{
			@Override
			public void onSelectGarrlly()
			{
				startImagePick();
			}
		});
	}

	private void startImagePick()
	{
		// Asks for any openable image through a chooser; the result returns as request 2.
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");

		startActivityForResult(Intent.createChooser(getImage, "选择图片"), 2);

	}

	private void startActionCamera()
	{
		// The camera saves the full image to getCameraTempFile's URI, which is null when external
		// storage is not mounted.
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				getCameraTempFile());
		startActivityForResult(getImageByCamera, 1);
	}

	/**
	 * Whatever the source, the returned crop target is always FILE_SAVEPATH + picName. The method
	 * also resets protraitPath and protraitFile to that file, and returns null with a toast when
	 * storage is not mounted.
	 */
	private Uri getUploadTempFile(Uri uri)
	{
		String thePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}

			thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (CheckUtil.isEmpty(thePath))
			{
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			if (CheckUtil.isEmpty(ext))
			{
			}
			protraitPath = FILE_SAVEPATH + picName;
			protraitFile = new File(protraitPath);

			cropUri = Uri.fromFile(protraitFile);
			return cropUri;
		} else
		{
			AlertUtil.toastText("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	/**
	 * 拍摄照片后 获取临时文件Uri
	 */
	private Uri getCameraTempFile()
	{
		// Camera and crop share one file: origUri is the same URI as cropUri, so the crop later
		// reads from and writes to the same path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}

			protraitPath = FILE_SAVEPATH + picName;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			origUri = this.cropUri;
			return origUri;
		} else
		{
			AlertUtil.toastText("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	private void startActionCrop(Uri data)
	{
		// Requests a 1:1 crop scaled to CROP x CROP pixels, written to the upload temp file; the
		// result returns as request 0.
		Intent action = new Intent("com.android.camera.action.CROP");
		action.setDataAndType(data, "image/*");
		action.putExtra("output", getUploadTempFile(data));
		action.putExtra("crop", "true");
		action.putExtra("aspectX", 1);
		action.putExtra("aspectY", 1);
		action.putExtra("outputX", CROP);
		action.putExtra("outputY", CROP);
		action.putExtra("scale", true);
		action.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(action, 0);
	}

	/**
	 * Used three ways: as the temp file name, as the multipart field name in uploadPic, and as the
	 * avatar value sent to the group server.
	 */
	private String picName;

	/** 上传头像图片到服务器 */
	private void uploadPic()
	{

		// tempFile stays null when protraitPath is null; the file is sent under a field named
		// after picName.
		File tempFile = null;
		if (protraitPath != null)
		{
			tempFile = new File(protraitPath);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(picName, tempFile);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8090/FileUpload/upload/avatar", params,
				new RequestCallBack<String>()
				{

					@Override
					public void onStart()
					{
						// A progress popup stays up for the whole upload and is hidden in both
						// callbacks.
						popupDialog("头像上传中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// The response body is not inspected; any HTTP success counts as uploaded.
						hideDialog();

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// The local path is returned to the caller and displayed here. The
								// server is then told the file name through updataGroupInfo(2,
								// picName).
								if (protraitPath != null
										&& !"".equals(protraitPath))
								{
									getIntent.putExtra("headPic", protraitPath);
									setResult(1, getIntent);
									BitmapUtils bit = new BitmapUtils(
											GroupInfomationActivity.this);
									bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
									bit.display(ivGroupheader, protraitPath);
									if (dao == null)
									{
										dao = ContactDao
												.getInstance(GroupInfomationActivity.this);
									}

									updataGroupInfo(2, picName);
								}

								else
								{

									Toast.makeText(GroupInfomationActivity.this,
											"修改群头像失败", Toast.LENGTH_LONG).show();
								}
							}
						});

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						hideDialog();
						// Upload failure only hides the popup and reports a network problem; the
						// group record is left unchanged.
						alertNoNetwork();
					}
				});
	}

	/** 获取临时文件Uri，更新头像预览及保存 */
	private void uploadNewPhoto()
	{

		// The Handler is created on the thread that calls uploadNewPhoto, which is the UI thread
		// from onActivityResult, so handleMessage can touch views.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// what 1 with a non-null obj shows the thumbnail and starts the upload; -1 and -2
				// only toast.
				if (msg.what == 1 && msg.obj != null)
				{
					ivGroupheader.setImageBitmap(protraitBitmap);
					uploadPic();

				} else if (msg.what == -1 && msg.obj != null)
				{
					AlertUtil.toastText("图像不存在，上传失败·");
				} else if (msg.what == -2)
				{
					AlertUtil.toastText("图像不存在，上传失败·");

				}
			}
		};

		new Thread()
		{
			@Override
			public void run()
			{
				// A missing path or file sends -2 and stops before any decoding.
				if (CheckUtil.isEmpty(protraitPath) || !protraitFile.exists())
				{
					handler.sendEmptyMessage(-2);
					return;
				}

				// Decodes a thumbnail bounded by CROP x CROP, so the preview stays at the 200 px
				// crop size.
				protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP,
						CROP);
				hideDialog();
				if (protraitBitmap != null)
				{
					// Success sets what 1 and a non-null obj, both of which the Handler requires
					// before uploading.
					Message msg = new Message();
					try
					{
						hideDialog();
						msg.what = 1;
						// 这里预留个obj可用于判断
						msg.obj = 1;
					} catch (Exception e)
					{
						hideDialog();
						AlertUtil.toastText("上传出错");

						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else
				{
					// A null thumbnail only toasts from the worker; no message is sent, so no
					// upload happens.
					AlertUtil.toastText("图像不存在，上传失败·");
				}
			}
		}.start();
	}
}
