/*
 * Downloads the file attached to a chat message, passed as the "msgbody" extra, to the message's
 * local path while showing progress. On success it opens the file and closes itself. On error it
 * deletes any partly written file, shows the failure text and closes.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a non-empty secret.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),
				messageBody.getLocalUrl(), maps, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileUtils
										.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The progress value reported by the download callback is applied
								// to the bar as it is.
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int error, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removes the partial download, so a later open does not find an
								// incomplete file at the local path.
								if (file != null && file.exists() && file.isFile())
									file.delete();
								String downloadFailedText = getResources().getString(
										R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this, downloadFailedText + msg,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				});
	}

}
