/*
 * Exercises MyInformationActivity and UpdateInformationActivity. It checks how user, coach, car
 * and assessment grid are rendered, navigation from profile buttons, avatar change through gallery
 * or camera then crop, exam booking through a date-picker popup, and the one-time personal data
 * form. Most tests start through openProfile, which seeds the saved user id, phone and the static
 * AppConfig fields that login would fill, then waits for the name to arrive from the `server`
 * fixture. Results are fed back with ShadowActivity.receiveResult, so the request codes checked
 * here (3 gallery, 2 camera, 200 crop) must match what the activity handles. Changes are confirmed
 * on screen and in server.userRecord.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人信息、换头像、约考、个人资料
 */
public class ProfileJobsTest extends AppTest {

	/**
	 * Saved alongside user id 1 and used as the key for that user's server.userRecord.
	 */
	static final String PHONE = "13800000000";

	/** 像登录后那样打开个人信息页（登录时从服务器取进度和约考状态） */
	MyInformationActivity openProfile() {
		// The AppConfig fields are static, so they are set before building: driveProgress 2
		// selects subject two, and isBookingExamination 0 means no exam is booked yet; leftover
		// values from another test would change what the screen shows.
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.saveUserId("1", app);
		AppUtils.saveUsername(PHONE, app);
		AppConfig.driveProgress = 2;
		AppConfig.isBookingExamination = 0;
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		// The name field stays empty until the server reply is applied, so its length serves as
		// the readiness signal.
		waitFor(() -> text(info, R.id.ac_my_information_name_tv).length() > 0);
		return info;
	}

	@Test
	public void profileShowsUserCoachAndAssessment() {
		MyInformationActivity info = openProfile();
		assertEquals("陈学员", text(info, R.id.ac_my_information_name_tv));
		assertEquals(PHONE, text(info, R.id.ac_my_information_phone_tv));
		// driveProgress 2 is shown as the subject-two label.
		assertEquals("科目二", text(info, R.id.ac_my_information_state));
		// The balance gets a currency sign and one decimal, while points are shown as a whole
		// number.
		assertEquals("￥100.0", text(info, R.id.ac_my_information_money));
		assertEquals("100", text(info, R.id.ac_my_information_jifen));
		// The coach and car sections are visible because this user has a coach assigned.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ac_my_information_coach_ll).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.ac_my_information_car_ll).getVisibility());
		assertEquals("王建国", text(info, R.id.ac_my_information_coach_name));
		assertEquals("安达驾校", text(info, R.id.ac_my_information_coach_school));
		assertEquals("鄂A·D1001", text(info, R.id.ac_my_information_car_number));

		// 评价 "1,1,0,0,0,0"：科目二的六项，前两项已达标
		GridView grid = (GridView) info.findViewById(R.id.ac_my_information_grid);
		// Subject two always lists six items, however many scores the assessment string holds.
		assertEquals(6, grid.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so rows can be checked without
		// laying out the grid.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("单边桥", ((TextView) first.findViewById(R.id.item_assess_tv_content)).getText().toString());
		// A passed item (score 1) uses its _01 drawable, such as class1_01 for item 1, while item
		// 3 with score 0 uses class3_02.
		assertEquals(R.drawable.class1_01, shadowOf(((ImageView) first.findViewById(R.id.item_assess_img_icon)).getDrawable()).getCreatedFromResId());
		View third = grid.getAdapter().getView(2, null, grid);
		assertEquals(R.drawable.class3_02, shadowOf(((ImageView) third.findViewById(R.id.item_assess_img_icon)).getDrawable()).getCreatedFromResId());

		ShadowActivity shadow = shadowOf(info);
		info.findViewById(R.id.ac_my_information_coach_phone).performClick();
		// The coach's phone button opens the dialer with ACTION_DIAL rather than placing the call.
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		info.findViewById(R.id.ac_my_information_order_btn).performClick();
		Intent order = shadow.getNextStartedActivity();
		assertEquals(OrderCoachActivity.class.getName(), order.getComponent().getClassName());
		// The order screen receives the coach as a serialized bean under "bean", and CoachId 1 is
		// the coach of user 1.
		assertEquals(1, ((CoachMess) order.getSerializableExtra("bean")).CoachId);

		info.findViewById(R.id.ac_my_information_my_bill).performClick();
		assertEquals(BillActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.ac_my_information_guiji).performClick();
		assertEquals(ProgressActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void partlyAssessedStudent() {
		// 教练只评了两项（"1,1"）的学员：仍列出六项，其余四项未达标
		AppUtils.saveUserId("2", RuntimeEnvironment.getApplication());
		// Only driveProgress is seeded here, and it alone selects subject two's six items.
		AppConfig.driveProgress = 2;
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		waitFor(() -> text(info, R.id.ac_my_information_name_tv).length() > 0);
		GridView grid = (GridView) info.findViewById(R.id.ac_my_information_grid);
		assertEquals(6, grid.getAdapter().getCount());
		View second = grid.getAdapter().getView(1, null, grid), last = grid.getAdapter().getView(5, null, grid);
		// Item 2 lies in the scored part with score 1, so it uses class2_01; item 6 has no score
		// and falls back to class6_02.
		assertEquals(R.drawable.class2_01, shadowOf(((ImageView) second.findViewById(R.id.item_assess_img_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.class6_02, shadowOf(((ImageView) last.findViewById(R.id.item_assess_img_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarUploadRefused() {
		// 服务器不认得这个账号：资料和头像上传都被拒，提示后加载框关掉
		AppUtils.saveUserId("999", RuntimeEnvironment.getApplication());
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		// Counting toasts separates the profile failure (count 1) from the upload failure (count
		// 2), since both show a message.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// onActivityResult is called directly with request code 200, the crop code, and a bitmap
		// under "data", which skips the pick and crop steps.
		info.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// The loading dialog shown for the upload must also be dismissed on the failure path.
		assertFalse(info.loadingDialog.isShowing());
	}

	/** 点头像，在弹出的选项里点 button，返回它启动的相册或相机 */
	ShadowActivity.IntentForResult pickAvatar(MyInformationActivity info, int button) {
		info.findViewById(R.id.ac_my_information_icon_image).performClick();
		// button selects gallery or camera inside the popup that the avatar click shows.
		popup().getContentView().findViewById(button).performClick();
		// The returned record carries both the intent and its request code.
		return shadowOf(info).getNextStartedActivityForResult();
	}

	@Test
	public void changeAvatarFromGallery() throws IOException {
		MyInformationActivity info = openProfile();
		ShadowActivity shadow = shadowOf(info);
		ShadowActivity.IntentForResult pick = pickAvatar(info, R.id.popup_photo_picker_btn_gallery);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 3 identifies the gallery result.
		assertEquals(3, pick.requestCode);

		// 相册里选中一张图片
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A real PNG is written so that the activity can read the picked image through its file
		// URI.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering the file as the gallery result must trigger a crop request on the same URI.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// 200 is the crop request code, the same code that avatarUploadRefused passes to
		// onActivityResult.
		assertEquals(200, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getData());

		// 裁剪返回150x150的头像，上传后设为头像
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// Waiting on the success toast covers the whole upload round trip before the stored path
		// is checked.
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server assigns a path under /Upload/Head/, which is kept both in
		// AppConfig.headImagePath and in the user record.
		assertTrue(AppConfig.headImagePath.startsWith("/Upload/Head/"));
		assertEquals(AppConfig.headImagePath, server.userRecord(PHONE).get("HeadImagePath").getAsString());

		// 再进相册，没选就退回来：不裁剪，资料页和头像不变
		String head1 = AppConfig.headImagePath;
		shadow.receiveResult(pickAvatar(info, R.id.popup_photo_picker_btn_gallery).intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult()); // 没有去裁剪
		assertFalse(info.isFinishing());
		assertEquals(head1, server.userRecord(PHONE).get("HeadImagePath").getAsString());

		// 返回时通知上一页刷新头像
		info.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// The previous screen receives result code 1 after the back key.
		assertEquals(1, shadow.getResultCode());
	}

	@Test
	public void takePhotoGoesToCrop() throws IOException {
		MyInformationActivity info = openProfile();
		ShadowActivity shadow = shadowOf(info);
		ShadowActivity.IntentForResult take = pickAvatar(info, R.id.popup_photo_picker_btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// Request code 2 identifies the camera result.
		assertEquals(2, take.requestCode);

		// 相机把照片写到指定的文件
		File photo = new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data intent, so the activity has to rely on the file it
		// named in EXTRA_OUTPUT.
		shadow.receiveResult(take.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop input must point at a file that exists on disk.
		assertTrue(new File(crop.intent.getData().getPath()).exists());
	}

	@Test
	public void bookExam() {
		MyInformationActivity info = openProfile();
		info.findViewById(R.id.ac_my_information_kaoshi_btn).performClick();
		waitFor(() -> popup() != null);
		View picker = popup().getContentView();
		// The header shows this user's lesson counts from the server: 0 learned and 16 remaining.
		assertEquals("已学0课时，剩余16课时", ((TextView) picker.findViewById(R.id.popup_time_picker_tv_count)).getText().toString());

		// 选了昨天：不能约
		Calendar yesterday = Calendar.getInstance();
		// A date one day in the past must be refused with the past-time toast.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) picker.findViewById(R.id.popup_time_picker_date)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.popup_time_picker_btn_sure).performClick();
		assertEquals("您选择的时间已经过时了哦", ShadowToast.getTextOfLatestToast());

		// 再点约考，用默认的20天后
		info.findViewById(R.id.ac_my_information_kaoshi_btn).performClick();
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.popup_time_picker_btn_sure).performClick();
		// Once booked, the button text changes and its listener is removed, so the exam cannot be
		// booked twice; the server flag becomes 1.
		waitFor(() -> "约考中".equals(text(info, R.id.ac_my_information_kaoshi_btn)));
		assertFalse(info.findViewById(R.id.ac_my_information_kaoshi_btn).hasOnClickListeners());
		assertEquals(1, server.userRecord(PHONE).get("IsBookingExamination").getAsInt());
	}

	@Test
	public void personalDataThenLocked() throws Exception {
		// 新注册的学员还没有姓名和身份证号
		String phone = "13800000077";
		// newStudent creates an account for the phone on the server, and its returned id becomes
		// the saved user.
		AppUtils.saveUserId(newStudent(phone), RuntimeEnvironment.getApplication());

		UpdateInformationActivity form = Robolectric.buildActivity(UpdateInformationActivity.class).setup().get();
		// The form loads the current data first, and the loading dialog closing marks that point.
		waitFor(() -> !form.loadingDialog.isShowing());
		form.findViewById(R.id.ac_update_pwd_btn_sure).performClick();
		// An empty name is the first thing checked.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.ac_update_username)).setText("刘新学");
		((EditText) form.findViewById(R.id.ac_update_userid)).setText("42010019");
		form.findViewById(R.id.ac_update_pwd_btn_sure).performClick();
		// An ID number that is not 18 characters long is rejected; here the 8-digit value triggers
		// the length message.
		assertEquals("请输入18位身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.ac_update_userid)).setText("420100199505051234");
		form.findViewById(R.id.ac_update_pwd_btn_sure).performClick();
		// Success is read from the toast, then confirmed in the stored RealName and IDCardNumber
		// fields.
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("刘新学", server.userRecord(phone).get("RealName").getAsString());
		assertEquals("420100199505051234", server.userRecord(phone).get("IDCardNumber").getAsString());

		// 重新打开的页面：两项都锁定，不能再提交
		Intent again = shadowOf(form).getNextStartedActivity();
		assertEquals(UpdateInformationActivity.class.getName(), again.getComponent().getClassName());
		UpdateInformationActivity locked = Robolectric.buildActivity(UpdateInformationActivity.class, again).setup().get();
		// The title switches to the personal-data label once saved data is present.
		waitFor(() -> "个人资料".equals(text(locked, R.id.update_title)));
		assertEquals("刘新学", text(locked, R.id.ac_update_username));
		// Filled fields become non-focusable and the submit button is hidden, so the data can be
		// entered only once.
		assertFalse(locked.findViewById(R.id.ac_update_userid).isFocusable());
		assertEquals(View.GONE, locked.findViewById(R.id.ac_update_pwd_btn_sure).getVisibility());
	}
}
