/*
 * Hub screen for the theory subjects, chosen by the "subject" extra (default 1), with a left
 * drawer menu. The simulate and normal buttons open SubjectOneActivity when subject is 1 and
 * SubjectFourActivity otherwise, passing type 1 or 0. onCreate starts loadUserInfo before binding
 * views. Its callback stores the real name and ID card number in AppConfig and shows a completion
 * prompt when either is empty. Drawer entries open other screens. Subjects 2 and 3 hand off to
 * HomeActivity and finish this one, while subjects 1 and 4 switch in place by updating subject and
 * the title.
 */
package com.velrerel.students.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamActivity extends BaseActivity implements View.OnClickListener
	{
	private TextView titleView;
	private RelativeLayout drawerButton;
	private LinearLayout couponMenu,recordMenu,messageMenu,datasetMenu,settingMenu,aboutMenu,subject1Menu,subject2Menu,subject3Menu,subject4Menu;
	public LinearLayout applyMenu;
	private DrawerLayout drawer = null;
	private LinearLayout leftMenu = null;
	private RadioGroup assessGroup;
	public TextView phoneView,nameView;
	private RelativeLayout myInfoLayout,simulateLayout,normalLayout;
	private ImageView avatarView;
	/**
	 * Set from the intent and changed only by the subject-1 and subject-4 drawer entries; it
	 * decides the title and which question activity the mode buttons open.
	 */
	private int subject ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        subject = this.getIntent().getIntExtra("subject", 1);
		setContentView(R.layout.ac_exam);
		// The request runs before initViews. Its callback uses only loadingDialog, AppConfig and
		// the dialog, not the views bound below.
		loadUserInfo();
		initViews();
       
	}

	private void initViews() 
	{	
		titleView = (TextView)findViewById(R.id.ac_exam_title_tv);
		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		simulateLayout = (RelativeLayout)findViewById(R.id.ac_exam_moni_rl);
		normalLayout = (RelativeLayout)findViewById(R.id.ac_exam_putong_rl);
		leftMenu = (LinearLayout)findViewById(R.id.left_root);
		drawerButton = (RelativeLayout)findViewById(R.id.ac_exam_bac);
		assessGroup = (RadioGroup)findViewById(R.id.ac_home_rg_assess);
		
		// These drawer items are looked up under leftMenu, while subject2Menu and subject3Menu
		// below are looked up in the whole activity layout.
		recordMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_record);
		couponMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_coupon);
		messageMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_message);
		
		applyMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_apply);
		subject1Menu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_subject1);
		subject4Menu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_subject4);
		datasetMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_dataset);
		settingMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_set);
		aboutMenu = (LinearLayout)leftMenu.findViewById(R.id.home_menu_aboult);
		myInfoLayout = (RelativeLayout)leftMenu.findViewById(R.id.ac_home_my_information);
		avatarView = (ImageView)leftMenu.findViewById(R.id.ac_home_icon_image);
		nameView = (TextView)leftMenu.findViewById(R.id.ac_home_name);
		phoneView = (TextView)leftMenu.findViewById(R.id.ac_home_phone);
		
		subject2Menu = (LinearLayout)this.findViewById(R.id.home_menu_subject2);
		subject3Menu = (LinearLayout)this.findViewById(R.id.home_menu_subject3);
		
		// Only 1 and 4 set a title; any other subject keeps the layout's default text.
		if(subject == 1)
			titleView.setText("科目一");
		else if(subject == 4)
			titleView.setText("科目四");
		
		// Filled from AppConfig at setup. A later loadUserInfo response updates AppConfig.realName
		// but does not set this view again.
		nameView.setText(AppConfig.realName);
		phoneView.setText(AppUtils.getUsername(this));
		
		// The apply entry is hidden once applyStatus is positive.
		if(AppConfig.applyStatus > 0) {
			applyMenu.setVisibility(View.GONE);
		}
		
		loadAvatar();
		
		drawer.setOnClickListener(this);
		simulateLayout.setOnClickListener(this);
		normalLayout.setOnClickListener(this);
		drawerButton.setOnClickListener(this);
		
		recordMenu.setOnClickListener(this);
		couponMenu.setOnClickListener(this);
		messageMenu.setOnClickListener(this);
		datasetMenu.setOnClickListener(this);
		settingMenu.setOnClickListener(this);
		aboutMenu.setOnClickListener(this);
		myInfoLayout.setOnClickListener(this);
		applyMenu.setOnClickListener(this);
		
		subject1Menu.setOnClickListener(this);
		subject2Menu.setOnClickListener(this);
		subject3Menu.setOnClickListener(this);
		subject4Menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if(drawerButton == v) {
			drawer.openDrawer(Gravity.LEFT);
		}
		else if(simulateLayout == v) {
			// The type extra tells the question screen the mode: 1 for the simulated exam, 0 for
			// normal practice.
			if(subject == 1) {
				Intent intent = new Intent(this, SubjectOneActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(this, SubjectFourActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		}
		else if(normalLayout == v) {
			if(subject == 1) {
				Intent intent = new Intent(this, SubjectOneActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(this, SubjectFourActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		}
		
		else if(myInfoLayout == v) {
			Intent intent = new Intent(this,MyInformationActivity.class);
			// Request code 1 pairs with onActivityResult, which reloads the avatar only when the
			// result code is also 1.
			this.startActivityForResult(intent, 1);
		}
		
		else if(v == datasetMenu) {
			startActivity(new Intent(this, UpdateInformationActivity.class));
		}
		else if(settingMenu==v) {
			startActivity(new Intent(this, SetActivity.class));
		}
		else if(aboutMenu==v) {
			AppUtils.openActivity(this,ProductAcitvity.class);
		}
		
		else if(couponMenu==v) {
			AppUtils.openActivity(this,FavorableActivity.class);
		}
		
		else if(messageMenu==v) {
			AppUtils.openActivity(this,MessageActivity.class);
		}
		
		else if(recordMenu==v) {
			AppUtils.openActivity(this,MyOrderActivity.class);
		}
		
		else if(subject2Menu==v) {
			// Subjects 2 and 3 are handled by HomeActivity, so this screen passes the subject
			// number and finishes instead of staying on the back stack.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("subject", 2);
			startActivity(intent);
			
			this.finish();
		}
		else if(subject3Menu == v) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("subject", 3);
			startActivity(intent);
			
			this.finish();
		}
		else if(subject1Menu == v) {
			// Subjects 1 and 4 share this screen, so switching only updates the field and the
			// title and closes the drawer; no activity is started.
			subject = 1;
			titleView.setText("科目一");
			drawer.closeDrawer(leftMenu);
		}
		else if(subject4Menu == v) {
			subject = 4;
			titleView.setText("科目四");
			drawer.closeDrawer(leftMenu);
		}
		else if(applyMenu == v) {
			AppUtils.openActivity(this, ApplyActivity.class);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Closing the drawer on stop means the screen shows with the drawer shut when the user
		// comes back.
		drawer.closeDrawer(leftMenu);
	}
	
	public void loadAvatar(){
		AppContext.imageLoader.displayImage(AppConfig.HOST+AppConfig.headImagePath, avatarView, AppContext.imageOptions, AppContext.imageListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == 1) {
			loadAvatar();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press finishes the activity and auto-repeats are ignored. False is
		// returned for every key and super is not called, so the event is never reported as
		// handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
	protected boolean isInfoComplete()
	{
		// Complete means both the real name and the ID card number are non-empty strings.
		return !AppConfig.realName.equals("") && !AppConfig.idCardNumber.equals("");
	}

	private void loadUserInfo()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("ID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.HOST + "/api/User/GetUserInfo", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					// IsSuccess is read through optString, so both a JSON boolean true and the
					// string "true" pass this check.
					String isSuccess = json.optString("IsSuccess");
					
					if(isSuccess.equals("true")) {
						// Tag is read as a string and parsed again, which accepts either a nested
						// object or a string holding JSON.
						JSONObject userJson = new JSONObject(json.optString("Tag"));
						AppConfig.realName = userJson.optString("RealName");
						AppConfig.idCardNumber = userJson.optString("IDCardNumber");
						
						// The prompt appears only on a successful response with missing data. HTTP
						// failures and JSON errors show nothing.
						if (!ExamActivity.this.isInfoComplete()) {
							showIncompleteInfoDialog();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	final void showIncompleteInfoDialog()
	{
		// "Go now" opens UpdateInformationActivity and "Later" only closes the prompt; touching
		// outside also cancels it.
		AlertDialog infoDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您的个人信息不完整，为了不影响您学车进度，请完善个人信息").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(
				"马上就去", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ExamActivity.this,
								UpdateInformationActivity.class);
						startActivity(intent);
						dialog.dismiss();
						}
				}).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		}).create();
		infoDialog.setCanceledOnTouchOutside(true);
		infoDialog.show();
	}
	
}
