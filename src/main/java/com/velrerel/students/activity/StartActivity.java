/*
 * Runs the start screen. It picks a splash image, copies and opens the local database, then
 * decides where to go next. That can be the guide, a profile fetch for a saved user, or the
 * welcome page. It also owns the state shared by its helper classes: updateHandler and
 * aliasHandler receive messages from background threads and callbacks, softInfo holds the update
 * info for the listeners and VersionCheckThread, and a separate dialog covers the profile fetch.
 */
package com.velrerel.students.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.SoftInfo;
import com.velrerel.students.database.DatabaseHelper;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.BitmapUtils;
import com.velrerel.students.util.DialogHelper;
import com.velrerel.students.util.LoadingDialog;
import com.velrerel.students.util.MessageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;

public class StartActivity extends BaseActivity {

	private ImageView splashView;

	private Bitmap splashBitmap;					//启动页

	private SharedPreferences prefs;				//配置文件

	/**
	 * Set by UpdateCheckCallback before VersionCheckThread starts. It is read by that thread, by
	 * UpdateConfirmListener and by UpdateHandler's 5002 case.
	 */
	SoftInfo softInfo;						// 新版本软件信息

	LoadingDialog userInfoLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfoLoadingDialog=new LoadingDialog(this);
		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		setContentView(R.layout.ac_start_activity);
		splashView = (ImageView) findViewById(R.id.imageView1);

		// A saved "star_path" preference selects a custom splash image. If no bitmap comes back,
		// the bundled appstart drawable is used below.
		splashBitmap = DialogHelper.loadBitmap(prefs.getString("star_path", ""), this);

		if (splashBitmap != null) {
			splashView.setBackgroundDrawable(new BitmapDrawable(splashBitmap));
		} else {
			splashView.setBackgroundResource(R.drawable.appstart);
		}

		//拷贝数据库
		BitmapUtils.copyDatabase(this,getDatabasePath(AppConfig.DB_NAME).getParent(), AppConfig.DB_NAME);
		DatabaseHelper databaseHelper =DatabaseHelper.getInstance(this);
		try {
			// getQuestionDao is called for its effect of preparing the DAO. A SQLException is only
			// printed, and startup goes on.
			databaseHelper.getQuestionDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		new SplashDelayThread(this).start();
	}

	// 处理版本检测结果
	final Handler updateHandler = new UpdateHandler(this);

	/**
	 * 跳转到下一页面
	 */
	public void goToNextScreen() {

		// An empty or missing "guide" preference means the guide has not been marked seen, so the
		// guide opens first.
		if (prefs.getString("guide", "").equals("")) {
			AppUtils.openActivity(this, GuideActivity.class);
			finish();
		} else {
			if(!"".equals(AppUtils.getUsername(this))){
				// The activity stays open here. UserInfoCallback finishes it once the response
				// arrives.
				fetchUserInfo();
			}else{
				Intent intent = new Intent(this, WelcomeActivity.class);
				intent.putExtra("isLogin", 0);
				startActivity(intent);
				finish();
			}

		}

	}

	public void checkUpdate() {
		// loadingDialog comes from the base activity. UpdateCheckCallback or UpdateHandler
		// dismisses it.
		loadingDialog.show();
		RequestParams param = new RequestParams();
		param.addBodyParameter("AppCode", "1");
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.HOST + "/ApplicationConfig/GetUpdate", param, new UpdateCheckCallback(this));
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public int getVersionCode() {
		// Stays 0 if the package lookup fails. Then any server Software_Ver above 0 counts as
		// newer in VersionCheckThread.
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	final void showUpdateDialog() {
		DialogHelper.showTwoButtonDialog(this, true, "软件更新", "检测到有新的软件版本，是否更新", "确定", "取消",
				new UpdateConfirmListener(this), new UpdateCancelListener(this));

	}



	/**
	 * 获取用户信息
	 */
	public void fetchUserInfo() {
		// This dialog is separate from loadingDialog. UserInfoCallback dismisses it on both
		// success and failure.
		userInfoLoadingDialog.show("");
		RequestParams param = new RequestParams();

		param.addBodyParameter("ID",AppUtils.getUserId(this));
		param.addBodyParameter("DeviceID",AppConfig.deviceId);

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.HOST + "/api/User/GetUserInfo", param, new UserInfoCallback(this));
	}

	/*设置极光IDS*/

	final Handler aliasHandler = new AliasHandler(this);

	final TagAliasCallback aliasCallback = new AliasCallback(this);

	final void setAlias(String alias) {
		// TextUtils.isEmpty covers both null and "". Only an alias that also passes isValidAlias
		// reaches the handler.
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, "别名不能空", Toast.LENGTH_SHORT).show();
		} else if (!MessageUtils.isValidAlias(alias)) {
			Toast.makeText(this, "别名格式错误", Toast.LENGTH_SHORT).show();
		} else {
			// Sent with no delay. Only a 6002 result in AliasCallback adds the 60-second retry.
			aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, alias));
		}
	}
}
