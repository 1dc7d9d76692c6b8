/*
 * Drives the company screens of the logged-in first user against the backend replacement, and
 * checks both what the screens show and what reached the store. Static helpers each open a
 * sub-screen from a form row (tags, industry, scope, job, area, picture), do its input and hand
 * the result back through reply, so a test reads as a list of form steps. Most tests log in first
 * and wait for the company list through companyList. The company card is opened directly with an
 * id. Results are checked on stored companies 1 and 3, and the card shows company 2.
 */
package cn.ixviren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import cn.ixviren.app.AppTest;
import cn.ixviren.app.R;
import cn.ixviren.app.dialog.InputDialog;


public class CompanyTest extends AppTest {
	/**
	 * The looper runs once after the click, so what the click posted is handled, but replies still
	 * travelling through the request pool may not be.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Opens the screen's InputDialog with that view, types the text and presses OK. */
	static void input(Activity a, View opener, String text) {
		opener.performClick();
		idle();
		// The InputDialog is found by its fragment tag in the platform fragment manager. The text
		// is set before OK is pressed, so the dialog's listener reads the new text.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(InputDialog.FLAG)).getDialog();
		((EditText) dialog.findViewById(R.id.input_dialog_text)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * This overload clicks the view with that id to open the dialog.
	 */
	static void input(Activity a, int row, String text) {
		input(a, a.findViewById(row), text);
	}

	/** The company list of the logged-in first user, once loaded. */
	static CompanyDataActivity companyList() {
		CompanyDataActivity list = open(CompanyDataActivity.class, null);
		// The list counts as loaded when either the empty view shows or a row has been laid out.
		// Waiting on either one covers a user with no companies.
		waitUntil(() -> list.findViewById(R.id.noneText).getVisibility() == View.VISIBLE || rows(list).getChildCount() > 0);
		return list;
	}

	static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.companyList);
	}

	static View row(Activity list, int i) {
		// Unlike AppTest.row, this returns a laid-out child, so i counts visible rows rather than
		// adapter positions.
		return rows(list).getChildAt(i);
	}

	static String rowName(Activity list, int i) {
		return text(row(list, i), R.id.comName);
	}

	/** Confirms the province and city wheels' first choice, opened with that row. */
	static void area(Activity form, int row) {
		click(form, row);
		// Confirming at once keeps both wheels on their first entries. In the tests this gives
		// 北京市-东城区.
		popup().findViewById(R.id.mConfirmButton).performClick();
	}

	/** The row's values of those fields, as JSON. */
	static String fields(JSONObject row, String... names) throws Exception {
		// Store.pick keeps only the named fields. The replace undoes the escaping of slashes in
		// the JSON text, so URLs compare as written.
		return Store.pick(row, names).toString().replace("\\/", "/");
	}

	/** Picks a picture of that name from the gallery (the media store), through the screen's photo row and its camera/gallery choice. */
	static void pickImage(Activity a, int photoRow, String name) throws Exception {
		click(a, photoRow);
		// The photo row opens a camera-or-gallery choice dialog, and its gallery button starts the
		// picker.
		dialogView(R.id.grallyButton).performClick();
		Intent pick = started(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// The picture becomes a real media-store row with a display name. The screen then judges
		// it by that name: logo.gif brings the wrong-file toast, while .png and .jpg go on to
		// upload.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// The result goes to the picker intent that the screen started, with the row's Uri as
		// data, the way a gallery returns its pick.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** Enters the tags in AddBuyTagActivity, opened from that row, and hands them back. */
	static void tags(Activity form, int row, String... tags) {
		click(form, row);
		AddBuyTagActivity screen = opened(form, AddBuyTagActivity.class);
		// Submitting before any tag is added must bring the no-tag alert.
		click(screen, R.id.submitCompany);
		assertEquals("您还没有添加标签", alertText());
		for (String tag : tags) {
			// The view that setSubmitListener returns opens the tag InputDialog. Each tag is
			// entered through its own dialog.
			input(screen, screen.setSubmitListener(), tag);
		}
		click(screen, R.id.submitCompany);
		reply(form, screen);
	}

	/** Picks the child industry in CompanyHangyeActivity, opened from that row. */
	static void industry(Activity form, int row, int top, int child) {
		click(form, row);
		CompanyHangyeActivity screen = opened(form, CompanyHangyeActivity.class);
		ListView tops = (ListView) screen.findViewById(R.id.listview);
		waitUntil(() -> tops.getChildCount() > 0);
		// top picks a row of the top-level industry list, which loads the grid of its child
		// industries, and child picks a cell there. For example, (1, 0) shows 制造业机械制造 on the form
		// but stores 机械制造.
		tops.performItemClick(tops.getChildAt(top), top, top);
		waitUntil(() -> ((GridView) screen.findViewById(R.id.hangye)).getChildCount() > 0);
		((GridView) screen.findViewById(R.id.hangye)).getChildAt(child).performClick();
		reply(form, screen);
	}

	/** Writes the business scope in BusinessScopeActivity, opened from that row. */
	static void scope(Activity form, int row, String text) {
		click(form, row);
		BusinessScopeActivity screen = opened(form, BusinessScopeActivity.class);
		// The five-character text is refused first with the length alert. Only then is the real
		// scope typed and submitted.
		type(screen, R.id.edit_company, "农产品种植");
		click(screen, R.id.submitMessage);
		assertEquals("您还没有输入或则字数少于10个字符", alertText());
		type(screen, R.id.edit_company, text);
		click(screen, R.id.submitMessage);
		reply(form, screen);
	}

	/** Picks the position in JobActivity, opened from that row. */
	static void job(Activity form, int row, int position) {
		click(form, row);
		JobActivity screen = opened(form, JobActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.jobGrodView);
		// Waits until the grid has laid out at least position + 1 cells. For position 6 that is
		// the seventh cell, which the add test expects to show 职员.
		waitUntil(() -> grid.getChildCount() > position);
		grid.getChildAt(position).performClick();
		screen.setSubmitListener().performClick();
		reply(form, screen);
	}

	@Test
	public void addCompanyFromTheListReachesTheStoreAndTheList() throws Exception {
		LoginTest.login();
		CompanyDataActivity list = companyList();
		click(list, R.id.addCompany);
		AddCompanyActivity add = opened(list, AddCompanyActivity.class);
		input(add, R.id.companyName, "杭州新禾农业有限公司");
		input(add, R.id.llCompanyNickName, "新禾农业");
		pickImage(add, R.id.companyLogo, "logo.gif");
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		pickImage(add, R.id.companyLogo, "logo.png");
		waitUntil(() -> "上传成功".equals(alertText()));
		pickImage(add, R.id.llCompanyPic, "license.jpg");
		waitUntil(() -> "已上传".equals(text(add, R.id.tvCompanyPic)));
		job(add, R.id.llJob, 6);
		assertEquals("职员", text(add, R.id.tv_Job));
		input(add, R.id.llCompanyNum, "30");
		input(add, R.id.llregister_company_money, "100");
		// Submitting while the yearly volume is still empty must bring the incomplete-data alert.
		click(add, R.id.submitCompany);
		assertEquals("请先仔细完善公司信息资料", alertText());
		input(add, R.id.llYearNum, "260.5");
		area(add, R.id.llarea);
		assertEquals("北京市-东城区", text(add, R.id.tvArea));
		industry(add, R.id.llHangye, 1, 0);
		assertEquals("制造业机械制造", text(add, R.id.tvHangye));
		scope(add, R.id.llCompanyArea, "蔬菜水果种植、农产品收购与销售");
		tags(add, R.id.llBuy, "化肥", "种子");
		assertEquals("化肥", text(add, R.id.tvBuy));
		tags(add, R.id.llSale, "有机蔬菜");
		// No POST /company may have been sent before the final submit. The request log is given as
		// the failure message.
		assertTrue(Backend.start().requests.toString(), !Backend.start().requests.contains("POST /company"));

		click(add, R.id.submitCompany);
		waitUntil(add::isFinishing);
		reply(list, add);
		// The list reloads after the reply and now shows the existing company followed by the new
		// one.
		waitUntil(() -> rows(list).getChildCount() == 2);
		assertEquals("杭州新禾农业有限公司", rowName(list, 1));
		JSONObject c = store().find("companies", 3);
		// getDealData gives the file names that the screen got back from the uploads. The stored
		// logo URL and the stored files are matched against them.
		String logo = add.getDealData("companyLogo"), license = add.getDealData("license");
		assertEquals("{\"userId\":1,\"name\":\"杭州新禾农业有限公司\",\"shortname\":\"新禾农业\",\"member\":30,"
				+ "\"positionName\":\"职员\",\"industry\":\"机械制造\",\"location\":\"北京市-东城区\","
				+ "\"scopeofbusiness\":\"蔬菜水果种植、农产品收购与销售\",\"logo\":\"http://203.0.113.10:8090/upload/company/" + logo
				+ "\",\"license\":1,\"isdefault\":false,\"buyList\":[{\"text\":\"化肥\"},{\"text\":\"种子\"}],"
				+ "\"saleList\":[{\"text\":\"有机蔬菜\"}],\"registeredcapital\":100,\"businessVolume\":260.5}",
				fields(c, "userId", "name", "shortname", "member", "positionName", "industry", "location", "scopeofbusiness",
						"logo", "license", "isdefault", "buyList", "saleList", "registeredcapital", "businessVolume"));
		assertTrue(store().files.containsKey("company/" + logo) && store().files.containsKey("company/" + license));
	}

	@Test
	public void listShowsTheUsersCompaniesOrItsEmptyView() {
		LoginTest.login();
		CompanyDataActivity list = companyList();
		assertEquals(1, rows(list).getCount());
		assertEquals("上海恒通贸易有限公司", rowName(list, 0));
		assertEquals("默认对公企业", text(row(list, 0), R.id.check_company));
		assertEquals(View.GONE, list.findViewById(R.id.noneText).getVisibility());
		// Making a row changes no data (else each layout would ask for the next, without end).
		int[] changes = { 0 };
		rows(list).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		row(rows(list), 0);
		assertEquals(0, changes[0]);

		// Once the stored companies are emptied, opening the list again must show the empty view.
		store().list("companies").clear();
		list = companyList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.noneText).getVisibility());
	}

	/** The list row's company detail screen, once loaded. */
	static CompanyDetialActivity detail(Activity list, int i) {
		row(list, i).findViewById(R.id.listContent).performClick();
		CompanyDetialActivity detail = opened(list, CompanyDetialActivity.class);
		// The detail counts as loaded once the licence text is no longer empty.
		waitUntil(() -> !text(detail, R.id.tvCompanyPic).isEmpty());
		return detail;
	}

	@Test
	public void editCompanySavesToTheStoreAndTheDetail() throws Exception {
		LoginTest.login();
		CompanyDataActivity list = companyList();
		CompanyDetialActivity detail = detail(list, 0);
		assertEquals("[恒通贸易, 已通过, 总经理, 120, 进出口贸易, 钢材, 五金工具, 上海市-浦东新区]", texts(detail));
		// The save view stays hidden until a field changes, and the area pick is the first change.
		View save = detail.setSubmitListener();
		assertEquals(View.GONE, save.getVisibility());
		area(detail, R.id.llCompanyAddr);
		assertEquals(View.VISIBLE, save.getVisibility());
		input(detail, R.id.llCompanyArea, "恒通");
		input(detail, R.id.llCompanyNum, "150");
		industry(detail, R.id.llCompanySort, 0, 1);
		tags(detail, R.id.llCompanySaleTag, "不锈钢管", "阀门");
		// A photo not taken uploads nothing and leaves no empty row in the media store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(detail, R.id.ivCompanyLogo);
		dialogView(R.id.tackPicture).performClick();
		Intent camera = started(detail);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_CANCELED, null);
		idle();
		// EXTRA_OUTPUT of the camera intent is the media-store Uri prepared for the photo. After
		// the cancel, querying it must give no rows.
		try (Cursor c = detail.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		pickImage(detail, R.id.ivCompanyLogo, "new.png");
		waitUntil(() -> "上传成功".equals(alertText()));
		save.performClick();
		waitUntil(detail::isFinishing);
		// Only the edited fields and the unchanged license and isdefault are compared. The logo
		// URL ends with the name of the new upload.
		assertEquals("{\"shortname\":\"恒通\",\"member\":150,\"industry\":\"互联网服务\",\"location\":\"北京市-东城区\","
				+ "\"buyList\":[{\"text\":\"钢材\"}],\"saleList\":[{\"text\":\"不锈钢管\"},{\"text\":\"阀门\"}],"
				+ "\"license\":3,\"isdefault\":true,\"logo\":\"http://203.0.113.10:8090/upload/company/"
				+ detail.getDealData("companyLogo") + "\"}", fields(store().find("companies", 1), "shortname", "member",
						"industry", "location", "buyList", "saleList", "license", "isdefault", "logo"));

		reply(list, detail);
		// Opening the detail again from the refreshed list shows the saved values.
		assertEquals("[恒通, 已通过, 总经理, 150, 互联网服务, 钢材, 不锈钢管, 北京市-东城区]", texts(detail(list, 0)));
	}

	static String texts(Activity detail) {
		List<String> texts = new ArrayList<>();
		for (int id : new int[] { R.id.tvCompanyNickName, R.id.tvCompanyPic, R.id.tv_Job, R.id.tvCompanyNum, R.id.tvHangye,
				R.id.tvBuy, R.id.tv_sale, R.id.tvArea }) {
			texts.add(text(detail, id));
		}
		return texts.toString();
	}

	/** A second company of the first user, not default, with those review flags. */
	JSONObject anotherCompany(String name, int issame, int position, int license) throws Exception {
		// The copy goes through company 1's JSON text, so the new row shares no objects with it.
		// Only name, isdefault and the three review flags differ.
		return store().insert("companies", new JSONObject(store().find("companies", 1).toString()).put("name", name)
				.put("isdefault", false).put("issame", issame).put("position", position).put("license", license));
	}

	static CheckBox box(Activity list, int i, int id) {
		return (CheckBox) row(list, i).findViewById(id);
	}

	@Test
	public void defaultCompanyOnlyOnceFullyApproved() throws Exception {
		JSONObject licenseInReview = anotherCompany("上海恒通物流有限公司", 1, 0, 1);
		JSONObject positionInReview = anotherCompany("上海恒通建材有限公司", 0, 1, 3);
		LoginTest.login();
		CompanyDataActivity list = companyList();
		// Rows 1 and 2 are the two added companies. Each is refused with the review prompt and
		// left unchecked.
		for (int i = 1; i <= 2; i++) {
			box(list, i, R.id.check_company).performClick();
			idle();
			assertEquals("该公司还没有审核通过请联系客服", promptText());
			assertTrue(!box(list, i, R.id.check_company).isChecked());
		}
		assertTrue(store().find("companies", 1).getBoolean("isdefault"));

		// Both review flags are raised to 3 on the rows that insert returned, and the list is
		// opened again.
		licenseInReview.put("license", 3);
		positionInReview.put("position", 3);
		list = companyList();
		box(list, 2, R.id.check_company).performClick();
		waitUntil(() -> "修改成功".equals(alertText()));
		// Only the chosen company is default now. The earlier default, company 1, has been
		// cleared.
		for (JSONObject c : store().where("companies", c -> c.optInt("userId") == 1)) {
			assertEquals(c.getString("name"), c == positionInReview, c.getBoolean("isdefault"));
		}
		assertEquals("上海恒通建材有限公司", store().find("users", 1).getString("companyName"));
		assertEquals("设为对公企业", box(list, 0, R.id.check_company).getText().toString());
		assertEquals("默认对公企业", box(list, 2, R.id.check_company).getText().toString());
	}

	@Test
	public void deleteCompanyAfterConfirming() throws Exception {
		anotherCompany("上海恒通物流有限公司", 1, 3, 3);
		LoginTest.login();
		CompanyDataActivity list = companyList();
		assertEquals(View.GONE, box(list, 0, R.id.delete_company).getVisibility());
		box(list, 1, R.id.delete_company).performClick();
		idle();
		assertEquals("您确定要删除公司吗", promptText());
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		idle();
		// If the cancelled prompt left the box checked, it is unchecked first, so the next click
		// opens the prompt afresh.
		if (box(list, 1, R.id.delete_company).isChecked()) {
			box(list, 1, R.id.delete_company).performClick();
		}
		box(list, 1, R.id.delete_company).performClick();
		idle();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "删除成功".equals(alertText()));
		// From the list's first load onward, the only requests are that load and the delete of id
		// 3, so the cancel sent nothing.
		assertEquals(List.of("GET /company/user/1", "GET /company/delete/3"), Backend.start().requests.subList(
				Backend.start().requests.indexOf("GET /company/user/1"), Backend.start().requests.size()));
		assertEquals(null, store().find("companies", 3));
		waitUntil(() -> rows(list).getChildCount() == 1);
		assertEquals("上海恒通贸易有限公司", rowName(list, 0));
	}

	@Test
	public void companyCardShowsTheCompany() {
		CompanyDetialMessageActivity card = open(CompanyDetialMessageActivity.class,
				new Intent(app(), CompanyDetialMessageActivity.class).putExtra("companyId", "2"));
		waitUntil(() -> "杭州云帆科技有限公司".equals(text(card, R.id.companyName)));
		assertEquals("45人", text(card, R.id.tvNumber));
		assertEquals("软件开发", text(card, R.id.companyType));
		assertEquals("软件开发、信息系统集成与技术服务", text(card, R.id.expand_text_view));
		assertEquals("浙江省-杭州市", text(card, R.id.tvArea));
		for (int flow : new int[] { R.id.tagFlaw, R.id.seletagFlaw }) {
			ViewGroup tags = (ViewGroup) card.findViewById(flow);
			List<String> texts = new ArrayList<>();
			for (int i = 0; i < tags.getChildCount(); i++) {
				texts.add(((TextView) tags.getChildAt(i)).getText().toString());
			}
			// Each flow layout's children are TextViews in order, and each flow has its own
			// expected pair of tags.
			assertEquals(flow == R.id.tagFlaw ? List.of("服务器", "办公设备") : List.of("企业管理软件", "小程序开发"), texts);
		}
	}
}
