/*
 * Shows the logged-in student's profile page. On creation it binds the views, then posts the user
 * id and device id to GetUserInfo and fills name, stage, balance, points, coach, car and six
 * assessment icons from the reply's "Tag" object. Clicks are dispatched through one onClick, which
 * either opens another screen or starts one of two request chains. Exam booking runs
 * requestDriveClass, then a TimePicker whose confirm listener calls bookExamination, with
 * bookSubject and startMillis carrying state between the steps. A new head image goes through
 * picker, crop (request 200), uploadHeadImage and then updateHeadImage, with headBitmap held until
 * the last reply succeeds.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.AssessAdapter;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.LearnAssess;
import com.velrerel.students.chosetime.TimePicker;
import com.velrerel.students.custom.MyNoSlideBarGridView;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.BitmapUtils;
import com.velrerel.students.util.PhotoPicker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick matches the clicked view by identity against
 * the stored fields, so each field must be assigned in initViews before a click can arrive.
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener {

    private Button orderButton;
    private RelativeLayout backLayout;
    private RelativeLayout trackLayout;
    LinearLayout coachLayout;
    LinearLayout carLayout;
    private TextView billText;
    private Button payButton;
    TimePicker timePicker;
    Button examButton;
    private MyNoSlideBarGridView assessGrid;
    private AssessAdapter assessAdapter;

    ImageView headImage;
    TextView nameText;
    TextView phoneText;
    TextView stateText;
    /**
     * Static so that refreshMoney can update the balance without an instance reference; it points
     * at the view bound by whichever instance last ran initViews.
     */
    static TextView moneyText;
    TextView jifenText;
    TextView coachPhoneText;
    TextView coachNameText;
    TextView schoolText;
    TextView carModelText;
    TextView carNumberText;
    ImageView carImage;
    ImageView coachImage;
    TextView coachBoundText;
    private RatingBar ratingBar;

    private PhotoPicker photoPicker;
    private File headImageFile;
    Bitmap headBitmap;
    /**
     * Stage number from the GetUserInfo reply (0 to 5, labelled in loadUserInfo); it is forwarded
     * as the int extra "subject" to OrderCoachActivity.
     */
    int driveProgress;
    double useMoney;
    /**
     * Comma-separated assessment flags from the "Pingjia" field; it starts empty, so
     * setupAssessList falls back to all zeros if no reply has set it.
     */
    String assessScores="";
    private List<LearnAssess> assessList;
    /**
     * Only CoachId is filled, from the user info reply, before the object is passed as "bean" to
     * OrderCoachActivity.
     */
    CoachMess coachBean = new CoachMess();
    /**
     * Set to "1" through "4" for stages one to four and left unchanged for stages 0 and 5, so it
     * stays null unless a reply set it.
     */
    String bookSubject;
    /**
     * Timestamp taken when the class counts arrive; the time picker's confirm listener refuses any
     * chosen time earlier than this.
     */
    long startMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_information);
        // Created before any click can call showPicker and before onActivityResult reads its
        // paths.
        photoPicker = new PhotoPicker(this);
        initViews();
        // The views must be bound first, because the asynchronous reply writes straight into them.
        loadUserInfo();
    }

    private void initViews()
    {
        examButton = (Button) findViewById(R.id.ac_my_information_kaoshi_btn);
        // Flag value 1 means a booking is already pending: the button is greyed, relabelled and
        // left without a listener, so requestDriveClass cannot start again. bookExamination
        // applies the same state after a successful booking.
        if (AppConfig.isBookingExamination == 1)
        {
            examButton.setText("约考中");
            examButton.setBackgroundResource(R.drawable.order_kaoshi_bigin_bg);
            examButton.setTextColor(getResources().getColor(R.color.greylight));
            examButton.setOnClickListener(null);
        }
        else
        {
            examButton.setOnClickListener(this);
        }
        orderButton = (Button) findViewById(R.id.ac_my_information_order_btn);
        coachLayout = (LinearLayout) findViewById(R.id.ac_my_information_coach_ll);
        carLayout = (LinearLayout) findViewById(R.id.ac_my_information_car_ll);
        billText = (TextView) findViewById(R.id.ac_my_information_my_bill);
        // setFlags replaces all paint flags with just the underline flag, so the bill link is
        // drawn underlined.
        billText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payButton = (Button) findViewById(R.id.ac_my_information_pay_btn);

        headImage = (ImageView) findViewById(R.id.ac_my_information_icon_image);
        nameText = (TextView) findViewById(R.id.ac_my_information_name_tv);
        phoneText = (TextView) findViewById(R.id.ac_my_information_phone_tv);
        stateText = (TextView) findViewById(R.id.ac_my_information_state);
        moneyText = (TextView) findViewById(R.id.ac_my_information_money);
        jifenText = (TextView) findViewById(R.id.ac_my_information_jifen);
        schoolText = (TextView) findViewById(R.id.ac_my_information_coach_school);
        coachNameText = (TextView) findViewById(R.id.ac_my_information_coach_name);
        carModelText = (TextView) findViewById(R.id.ac_my_information_car);
        carNumberText = (TextView) findViewById(R.id.ac_my_information_car_number);
        carImage = (ImageView) findViewById(R.id.ac_my_information_car_image);
        coachImage = (ImageView) findViewById(R.id.ac_my_information_coach_icon);
        coachPhoneText = (TextView) findViewById(R.id.ac_my_information_coach_phone);
        backLayout = (RelativeLayout) findViewById(R.id.ac_my_information_bac);
        trackLayout = (RelativeLayout) findViewById(R.id.ac_my_information_guiji);

        assessGrid = (MyNoSlideBarGridView) findViewById(R.id.ac_my_information_grid);
        coachBoundText = (TextView) findViewById(R.id.ac_my_information_coach_bound_tv);
        ratingBar = (RatingBar) findViewById(R.id.ac_my_information_rb_dao);

        coachPhoneText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        trackLayout.setOnClickListener(this);
        billText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        payButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);

    }

    /**
     * Builds six LearnAssess items from assessScores and binds them to the grid through a new
     * AssessAdapter; it is called from the GetUserInfo success path after assessScores is set.
     */
    final void setupAssessList()
    {
        assessList = new ArrayList<LearnAssess>();
        if ("".equals(assessScores) || assessScores == null)
        {
            // Six zeros are appended before splitting, so there are always at least six parts. For
            // example, "1,1,0" becomes "1,1,0,0,0,0,0,0,0", and the first six parts are
            // 1,1,0,0,0,0. An empty part, as in "1,,1", fails the digit check below and becomes 0.
            assessScores = "0,0,0,0,0,0";
        }
        // 服务器给的评价不足六项或不是数字时，按未达标(0)算
        String[] assess = (assessScores + ",0,0,0,0,0,0").split(",");
        // Only the first six parts are used; any server values beyond the sixth are ignored.
        for (int i = 0; i < 6; i++)
        {
            // Allowing one to nine digits keeps Integer.parseInt from throwing: the largest
            // accepted value, 999999999, is below Integer.MAX_VALUE. Signs, spaces and decimals
            // are all replaced by "0".
            if (!assess[i].matches("\\d{1,9}"))
            {
                assess[i] = "0";
            }
        }
        // The item set is chosen by the static AppConfig.driveProgress, not by the driveProgress
        // field. Stages 0 to 2 get the six field-test manoeuvres and stages 3 to 5 the six
        // road-test items; any other value leaves the list empty, so the grid shows nothing.
        switch (AppConfig.driveProgress)
        {
            case 2:
            case 0:
            case 1:

                LearnAssess danBian = new LearnAssess();
                danBian.content = "单边桥";
                // isSelect takes the parsed flag at position 0, and selectID and noSelectID are
                // the two drawables handed to the adapter for this item.
                danBian.isSelect = Integer.parseInt(assess[0]);
                danBian.selectID = R.drawable.class1_01;
                danBian.noSelectID = R.drawable.class1_02;
                assessList.add(danBian);
                LearnAssess quXian = new LearnAssess();
                quXian.content = "曲线行驶";
                quXian.isSelect = Integer.parseInt(assess[1]);
                quXian.selectID = R.drawable.class2_01;
                quXian.noSelectID = R.drawable.class2_02;
                assessList.add(quXian);
                LearnAssess cefang = new LearnAssess();
                cefang.content = "侧方位停车";
                cefang.isSelect = Integer.parseInt(assess[2]);
                cefang.selectID = R.drawable.class3_01;
                cefang.noSelectID = R.drawable.class3_02;
                assessList.add(cefang);
                LearnAssess daoChe = new LearnAssess();
                daoChe.content = "倒车入库";
                daoChe.isSelect = Integer.parseInt(assess[3]);
                daoChe.selectID = R.drawable.class4_01;
                daoChe.noSelectID = R.drawable.class4_02;
                assessList.add(daoChe);
                LearnAssess zhiJiao = new LearnAssess();
                zhiJiao.content = "直角转弯";
                zhiJiao.isSelect = Integer.parseInt(assess[4]);
                zhiJiao.selectID = R.drawable.class5_01;
                zhiJiao.noSelectID = R.drawable.class5_02;
                assessList.add(zhiJiao);
                LearnAssess poDao = new LearnAssess();
                poDao.content = "坡道起步";
                poDao.isSelect = Integer.parseInt(assess[5]);
                poDao.selectID = R.drawable.class6_01;
                poDao.noSelectID = R.drawable.class6_02;
                assessList.add(poDao);

                break;
            case 3:
            case 4:
            case 5:

                LearnAssess chaoChe = new LearnAssess();
                chaoChe.content = "超车";
                // Road-test items reuse positions 0 to 5 of the same flag string, so what each
                // position means depends on the stage.
                chaoChe.isSelect = Integer.parseInt(assess[0]);
                chaoChe.selectID = R.drawable.class7_01;
                chaoChe.noSelectID = R.drawable.class7_02;
                assessList.add(chaoChe);
                LearnAssess dengGuang = new LearnAssess();
                dengGuang.content = "灯光";
                dengGuang.isSelect = Integer.parseInt(assess[1]);
                dengGuang.selectID = R.drawable.class8_01;
                dengGuang.noSelectID = R.drawable.class8_02;
                assessList.add(dengGuang);
                LearnAssess huanDao = new LearnAssess();
                huanDao.content = "换挡";
                huanDao.isSelect = Integer.parseInt(assess[2]);
                huanDao.selectID = R.drawable.class9_01;
                huanDao.noSelectID = R.drawable.class9_02;
                assessList.add(huanDao);
                LearnAssess luKou = new LearnAssess();
                luKou.content = "路口";
                luKou.isSelect = Integer.parseInt(assess[3]);
                luKou.selectID = R.drawable.class10_01;
                luKou.noSelectID = R.drawable.class10_02;
                assessList.add(luKou);
                LearnAssess qiBu = new LearnAssess();
                qiBu.content = "起步";
                qiBu.isSelect = Integer.parseInt(assess[4]);
                qiBu.selectID = R.drawable.class11_01;
                qiBu.noSelectID = R.drawable.class11_02;
                assessList.add(qiBu);
                LearnAssess zhuanWan = new LearnAssess();
                zhuanWan.content = "转弯";
                zhuanWan.isSelect = Integer.parseInt(assess[5]);
                zhuanWan.selectID = R.drawable.class12_01;
                zhuanWan.noSelectID = R.drawable.class12_02;
                assessList.add(zhuanWan);
                break;

        }

        // A fresh adapter is created on every call and replaces any earlier one on the grid.
        assessAdapter = new AssessAdapter(this, assessList);
        assessGrid.setAdapter(assessAdapter);
    }

    @Override
    public void onClick(View v)
    {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        if (coachPhoneText == v)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + coachPhoneText.getText().toString()));
            startActivity(intent);
        }
        else if (backLayout == v)
        {
            // Result code 1 is returned to the caller both here and on the hardware back key in
            // onKeyDown.
            setResult(1);
            finish();
        }
        else if (billText == v)
        {
            AppUtils.openActivity(MyInformationActivity.this, BillActivity.class);
        }
        else if (headImage == v)
        {
            // The picked photo comes back through onActivityResult, whose cases 2 and 3 read
            // photoPicker's paths.
            photoPicker.showPicker();
        }
        else if (payButton == v)
        {
            Intent intent = new Intent(MyInformationActivity.this, PayActivity.class);
            // Passes the balance from AppConfig, which loadUserInfo updates on each successful
            // reply.
            intent.putExtra("mUerMoney", AppConfig.useMoney);
            startActivity(intent);
        }
        else if (orderButton == v)
        {
            Intent intent = new Intent(MyInformationActivity.this, OrderCoachActivity.class);
            intent.putExtra("bean", coachBean);
            // Sends the int stage, not the bookSubject string.
            intent.putExtra("subject", driveProgress);
            startActivity(intent);
        }
        else if (examButton == v)
        {
            // Reachable only while the button still has this listener, that is, while no booking
            // is pending.
            requestDriveClass();
        }
        else if (trackLayout == v)
        {
            AppUtils.openActivity(this, ProgressActivity.class);
        }
    }

    /**
     * First step of exam booking. It posts the user, device and bookSubject to
     * DriveClassBySubject, then opens the TimePicker with the studied and remaining class counts
     * from the reply. The picker's confirm button runs timeConfirmListener, which continues with
     * bookExamination.
     */
    private void requestDriveClass()
    {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("BookSubject", bookSubject);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, AppConfig.HOST + "/api/User/DriveClassBySubject", params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                // Each callback dismisses the loading dialog shown at the start before it handles
                // the reply.
                loadingDialog.dismiss();
                AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                loadingDialog.dismiss();
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // optString returns an empty string for a missing key, so absent counts reach
                    // the picker as "" instead of throwing.
                    String studyCount = json.optString("StudyClass");
                    String surplusCount = json.optString("SurplusClass");

                    startMillis = System.currentTimeMillis();
                    // earliest bookable day is 20 days from now
                    long timeMillis =  startMillis + 24*60*60*1000L*20;
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Only the date part is kept and " 00:00" is appended, giving the same
                    // "yyyy-MM-dd HH:mm" shape that the confirm listener parses.
                    String startTime = (dayFormat.format(new Date(timeMillis))) + " 00:00";
                    timePicker = new TimePicker(MyInformationActivity.this, timeConfirmListener,
                            startTime, bookSubject, studyCount, surplusCount);
                    // Shown at the bottom centre of the window that holds the exam button.
                    timePicker.showAtLocation(findViewById(R.id.ac_my_information_kaoshi_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
                }
            }
        });
    }

    /**
     * Second step of booking, which sends the confirmed time as BookTime. When IsSuccess is
     * "true", it sets AppConfig.isBookingExamination to 1 and gives the exam button the same
     * disabled look initViews uses. Otherwise it shows the server's ErrorMsg.
     */
    private void bookExamination(final String startTime)
    {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("BookSubject", bookSubject);
        params.addBodyParameter("BookTime", startTime);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, AppConfig.HOST + "/api/User/BookingExamination_Insert", params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                loadingDialog.dismiss();
                AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                loadingDialog.dismiss();
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String success = json.optString("IsSuccess");
                    String error    = json.optString("ErrorMsg");

                    // IsSuccess is compared as the string "true"; optString gives "" when the key
                    // is missing, and that counts as failure.
                    if (success.equals("true"))
                    {
                        AppUtils.showToast(MyInformationActivity.this, "约考成功");
                        AppConfig.isBookingExamination = 1;
                        examButton.setText("约考中");
                        examButton.setBackgroundResource(R.drawable.order_kaoshi_bigin_bg);
                        examButton.setTextColor(getResources().getColor(R.color.greylight));
                        examButton.setOnClickListener(null);
                    }
                    else
                    {
                        AppUtils.showToast(MyInformationActivity.this, error);
                    }
                }
                catch (JSONException e)
                {
                    // A reply that does not parse is only logged here, and no toast is shown.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // The back key mirrors the back bar: it sets result 1 and finishes, and returning true
        // stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the profile under the parameter name "ID", where the other requests use "UserID".
     * Every view is then filled from "Tag", a JSON string that is parsed a second time.
     */
    private void loadUserInfo()
    {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("ID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, AppConfig.HOST + "/api/User/GetUserInfo", params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                loadingDialog.dismiss();
                AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                loadingDialog.dismiss();
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String success = json.optString("IsSuccess");
                    String error = json.optString("ErrorMsg");
                    if (success.equals("true"))
                    {
                        // new JSONObject throws JSONException if Tag is missing or is not an
                        // object. That lands in the catch below, which shows the network toast.
                        JSONObject res = new JSONObject(json.optString("Tag"));
                        nameText.setText(res.optString("RealName"));
                        // The phone line shows the locally stored username, not a field from the
                        // reply.
                        phoneText.setText(AppUtils.getUsername(MyInformationActivity.this));
                        // optInt yields 0 for a missing key, and 0 is displayed as "未报名".
                        driveProgress = res.optInt("DriveProgress");
                        coachBean.CoachId = res.optInt("CoachID");
                        if (driveProgress == 1)
                        {
                            stateText.setText("科目一");
                            bookSubject = "1";
                        }
                        else if (driveProgress == 2)
                        {
                            stateText.setText("科目二");
                            bookSubject = "2";
                        }
                        else if (driveProgress == 3)
                        {
                            stateText.setText("科目三");
                            bookSubject = "3";
                        }
                        else if (driveProgress == 4)
                        {
                            stateText.setText("科目四");
                            bookSubject = "4";
                        }
                        else if (driveProgress == 5)
                        {
                            stateText.setText("已领证");
                        }
                        else if (driveProgress == 0)
                        {
                            stateText.setText("未报名");
                        }

                        // Copied to the static AppConfig.useMoney, so the PayActivity extra and
                        // refreshMoney see the same balance.
                        useMoney = res.optDouble("UseMoney");
                        AppConfig.useMoney = useMoney;
                        moneyText.setText("￥" + res.optDouble("UseMoney"));
                        jifenText.setText(res.optString("UseIntegral"));

                        // The coach, car and bound-label views are only made visible here, never
                        // hidden, so a reply with CoachID 0 leaves them as the layout set them.
                        if (res.optInt("CoachID") > 0)
                        {
                            coachBoundText.setVisibility(View.VISIBLE);
                            coachLayout.setVisibility(View.VISIBLE);
                            carLayout.setVisibility(View.VISIBLE);
                        }
                        // Image paths in the reply are prefixed with AppConfig.HOST before
                        // loading.
                        AppContext.imageLoader.displayImage(AppConfig.HOST + res.optString("HeadImagePath"),
                                headImage, AppContext.imageOptions, AppContext.imageListener);
                        schoolText.setText(res.optString("SchoolName"));
                        coachNameText.setText(res.optString("CoachName"));
                        coachPhoneText.setText(res.optString("CoachPhone"));
                        AppContext.imageLoader.displayImage(AppConfig.HOST + res.optString("CoachHeadpath"),
                                coachImage, AppContext.imageOptions, AppContext.imageListener);
                        carModelText.setText(res.optString("CarModel"));
                        carNumberText.setText(res.optString("CarNumber"));
                        AppContext.imageLoader.displayImage(AppConfig.HOST + res.optString("CarPic"),
                                carImage, AppContext.imageOptions, AppContext.imageListener);
                        // This must be set before setupAssessList runs, because that method reads
                        // the field.
                        assessScores = res.optString("Pingjia");
                        setupAssessList();
                    }
                    else
                    {
                        AppUtils.showToast(MyInformationActivity.this, error);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
                }
            }
        });
    }

    /**
     * Three request codes are handled: 2 after the camera, 3 after the gallery and 200 after
     * cropping. resultCode is not consulted, so each branch decides from files and data alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Uri uri = null;
            InputStream is = null;
            switch (requestCode)
            {
                case 2:
                    // A missing camera file leaves is null, so the crop step below is skipped.
                    if (!new File(photoPicker.cameraPhotoPath).exists())
                    {
                        is = null;
                    }
                    else
                    {
                        photoPicker.handleTakenPhoto();
                        // The stream opened next only checks the scaled file. A missing file
                        // throws FileNotFoundException into the IOException catch, and an opened
                        // stream is closed just before cropping.
                        uri = photoPicker.takePhotoUri;
                        is = new FileInputStream(photoPicker.scaledPhotoPath);
                        headImageFile = new File(photoPicker.scaledPhotoPath);
                    }
                    break;
                case 3:
                    // The same check applies to the gallery path: opening the stream on the next
                    // line throws if galleryPhotoPath does not exist.
                    uri = photoPicker.getGalleryUri(data);
                    is = new FileInputStream(photoPicker.galleryPhotoPath);
                    headImageFile = new File(photoPicker.galleryPhotoPath);
                    break;
                case 200:
                {
                    // The "return-data" extra set in cropImage asks the cropper to put the bitmap
                    // under "data".
                    if (data == null)
                    {
                        return;
                    }
                    headBitmap = data.getParcelableExtra("data");
                    if (headBitmap == null)
                    {
                        return;
                    }
                    // The bitmap is written to a fixed file on external storage and that file is
                    // uploaded. If saveBitmap returns false, nothing is uploaded and no message is
                    // shown.
                    final String imagePath = Environment.getExternalStorageDirectory().getPath()
                            + "/fuiou_wmp/temp/head.jpg";
                    if (BitmapUtils.saveBitmap(headBitmap, imagePath))
                    {
                        headImageFile = new File(imagePath);
                        uploadHeadImage(headImageFile);
                    }
                    break;
                }
                default:;
            }

            // Only cases 2 and 3 set is, so only they chain into cropImage; case 200 ends without
            // cropping again.
            if (is != null)
            {
                is.close();
                cropImage(uri);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The superclass is called for every request code, after the local handling and also after
        // an IOException.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri)
    {
        // Asks for a square 150×150 crop returned inline, using request code 200 so that
        // onActivityResult routes the result to the upload branch.
        if (uri != null)
        {
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Uploads the file as HeadImgPath. On success the server's "Tag" becomes
     * AppConfig.headImagePath and updateHeadImage runs, so the loading dialog stays open until
     * that second request answers.
     */
    private void uploadHeadImage(File file)
    {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("HeadImgPath", file);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, AppConfig.HOST + "/api/Upload/UploadHeadimg", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String success = json.optString("IsSuccess");
                    String error = json.optString("ErrorMsg");
                    if (success.equals("true"))
                    {
                        AppConfig.headImagePath = json.optString("Tag");
                        updateHeadImage();
                    }
                    else
                    {
                        // The dialog is dismissed here only on the failure paths, because on
                        // success updateHeadImage's callbacks dismiss it.
                        loadingDialog.dismiss();
                        AppUtils.showToast(MyInformationActivity.this, error);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    AppUtils.showToast(MyInformationActivity.this, "当前网络较慢、请稍后再试");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg)
            {
                // A network failure only closes the dialog; no message is shown.
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * Registers the uploaded path with UpdateHeadimg. On success, the cropped headBitmap kept from
     * onActivityResult replaces the head image directly, without loading it from the server.
     */
    final void updateHeadImage()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(MyInformationActivity.this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("HeadImgPath", AppConfig.headImagePath);

        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, AppConfig.HOST + "/api/User/UpdateHeadimg", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                loadingDialog.dismiss();
                try
                {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String success = json.optString("IsSuccess");
                    String error = json.optString("ErrorMsg");
                    if (success.equals("true"))
                    {
                        AppUtils.showToast(MyInformationActivity.this, "头像上传成功");
                        headImage.setImageBitmap(headBitmap);
                    }
                    else
                    {
                        AppUtils.showToast(MyInformationActivity.this, error);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Shows the bare number from AppConfig.useMoney, without the "￥" prefix that loadUserInfo
     * adds. moneyText must already have been assigned by initViews.
     */
    public static void refreshMoney()
    {
        moneyText.setText(AppConfig.useMoney + "");
    }

    /**
     * Confirm handler given to the TimePicker. It closes the popup first, then reads the selection
     * through the static TimePicker.getSelectedTime.
     */
    View.OnClickListener timeConfirmListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            timePicker.dismiss();
            String startTime = TimePicker.getSelectedTime();
            // The pattern matches the "yyyy-MM-dd 00:00" string built in requestDriveClass. A
            // selection that does not parse is only logged, and nothing is booked.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try
            {
                Date date = sdf.parse(startTime);
                // Refuses only times before startMillis. For example, if the counts arrived at
                // 10:00 today, a slot at 09:00 today is refused and any later time is sent on.
                if (date.getTime() < startMillis)
                {
                    AppUtils.showToast(MyInformationActivity.this, "您选择的时间已经过时了哦");
                }
                else
                {
                    bookExamination(startTime);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    };
}
