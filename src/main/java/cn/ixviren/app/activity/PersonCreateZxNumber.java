/*
 * Builds a QR card for either the current user or a group; the presence of the "groupId" extra
 * picks the group form, otherwise the user's chat id is encoded. Name, company and avatar come
 * straight from the extras. The code image is drawn from a ZXing BitMatrix into a bitmap.
 */
package cn.ixviren.app.activity;

/*
 * 二维码内容（扫描界面按 "," 拆成 String[] 交给 zx/ResultActivity 的 "resultString"）：
 *   个人： "1,<环信ID>"  （ResultActivity 用 member/{id} 查询、按环信ID加好友）
 *   群组： "2,<groupId>"（ResultActivity 用 group/groupInfo/{id} 查询、加入该群）
 */

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixviren.util.LoaderImageUtils;

/**
 * 个人或群的二维码名片
 */
public class PersonCreateZxNumber extends BaseActivity {

	/**
	 * Width and height in pixels of both the encoded matrix and the bitmap; the pixel buffer holds
	 * 400 × 400 = 160000 ints.
	 */
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_zx_number);
		String groupId = getIntent().getStringExtra("groupId");
		String content;
		// Only a null groupId selects the personal card; an empty string still produces a group
		// card.
		if (groupId != null) {
			initActionBar("群二维码");
			content = "2," + groupId;
		} else {
			initActionBar("我的二维码");
			content = "1," + IxviRenApplication.getInstance().getEMId();
		}
		((TextView) findViewById(R.id.zx_name)).setText(getIntent().getStringExtra("userName"));
		((TextView) findViewById(R.id.zx_company)).setText(getIntent().getStringExtra("company"));
		LoaderImageUtils.getInstance().displayImage(getIntent().getStringExtra("userPic"),
				(ImageView) findViewById(R.id.zx_user_pic), R.drawable.default_avatar);
		try {
			((ImageView) findViewById(R.id.zx_code)).setImageBitmap(createQRCode(content));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private Bitmap createQRCode(String content) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Row-major packing: cell (x, y) lands at index y * 400 + x, e.g. (5, 2) goes to
				// 805; set cells become black and the rest white.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		// The stride equals the width, so the rows are copied back to back into the bitmap.
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}
}
