/*
 * onCreate starts a background thread that streams the url extra into a file and posts each change
 * in the whole percent to the progress views. On success the file goes to the system installer and
 * the screen closes; on an I/O error a toast is shown and the screen closes. Either way the
 * application's download flag is then cleared.
 */
package cn.ixviren.app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "url"）并显示进度，下载完成后交给系统安装
 */
public class NotificationUpdateActivity extends BaseActivity {
	private ProgressBar progressBar;
	private TextView tvProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_update);
		initActionBar("版本更新");
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		tvProgress = (TextView) findViewById(R.id.update_progress_text);
		final String url = getIntent().getStringExtra("url");
		// Network reads aren't allowed on the main thread, so download runs on its own thread and
		// reaches views only through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	private void download(String url) {
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage isn't available, so the internal
		// cache dir is used instead.
		if (dir == null) {
			dir = getCacheDir();
		}
		final File apk = new File(dir, "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no length; then total > 0 fails and only the final 100% is
			// shown.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len, percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// done is a long so done * 100 can't overflow; total 2,000,000 and done 24,576
				// give 1, so the UI is posted only when the percent changes, about 100 times.
				if (total > 0 && done * 100 / total != percent) {
					percent = (int) (done * 100 / total);
					showProgress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			showProgress(100);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Installing runs on the UI thread after the streams are closed, so the
					// installer gets a complete file.
					install(apk);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(NotificationUpdateActivity.this, "下载失败，请检查网络", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
		IxviRenApplication.getInstance().setDownload(false);
	}

	private void showProgress(final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
				tvProgress.setText("已下载 " + percent + "%");
			}
		});
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
