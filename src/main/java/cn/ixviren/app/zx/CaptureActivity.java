/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause, and the preview starts once both the camera and the surface exist, whichever comes
 * last. Each preview frame is decoded, and the first readable code opens ResultActivity or
 * TextActivity and finishes this screen.
 */
package cn.ixviren.app.zx;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.TextActivity;
import cn.ixviren.app.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码。本应用的二维码（"1,环信ID" 个人、"2,groupId" 群，见
 * PersonCreateZxNumber）交给 ResultActivity，其他文字交给 TextActivity
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		initActionBar("扫一扫");
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is busy or unavailable; the screen closes instead
			// of showing a blank preview.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// When the surface already exists, surfaceCreated won't fire again, so the preview has to
		// be started here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame with a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rotates only the on-screen preview; the frame bytes still arrive in the camera's own
		// orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames already queued can arrive after finish() has run; this check keeps them from
		// opening a second result screen.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * 识别一帧预览数据（YUV）里的二维码，识别出就交给结果界面并关闭扫描
	 */
	public void decode(byte[] data, int width, int height) {
		// Uses the luminance plane of the whole frame, from (0,0) at full size and not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;// 这一帧没有可识别的二维码
		}
		// The limit of 2 keeps later commas in the second part: "1,ab,c" gives ["1","ab,c"] and
		// goes to ResultActivity, while "3,x" or text without a comma goes whole to TextActivity.
		String[] result = text.split(",", 2);
		Intent intent;
		if (result.length == 2 && ("1".equals(result[0]) || "2".equals(result[0]))) {
			intent = new Intent(this, ResultActivity.class);
			intent.putExtra("resultString", result);
		} else {
			intent = new Intent(this, TextActivity.class);
			intent.putExtra("resultString", text);
		}
		startActivity(intent);
		finish();
	}
}
