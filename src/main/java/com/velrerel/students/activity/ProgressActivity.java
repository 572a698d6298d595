/*
 * Fetches the user's learning progress from the server and shows it in a list grouped by subject.
 * onCreate binds the views, then initAdapter attaches a ProgressAdapter to the empty progressList
 * and starts loadProgress. The network callback stores the parsed records in items, and
 * formatItems rewrites their display fields and appends them plus header rows to progressList.
 * notifyDataSetChanged then redraws the list, which the adapter holds and which is filled in place
 * rather than replaced.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.ProgressAdapter;
import com.velrerel.students.bean.Progress;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgressActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout backLayout;
    private ListView  listView;
    /**
     * Subject of the last row appended; it starts at -10, which matches none of the subject codes
     * 0 to 4, so the first record always gets a header.
     */
    private int lastSubject=-10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_progress);
        initViews();
        initAdapter();
	}
	
	private void initViews(){
		backLayout=(RelativeLayout)findViewById(R.id.ac_progress_rl_back);
        listView = (ListView) findViewById(R.id.ac_progress_lv_content);
		backLayout.setOnClickListener(this);
	}

    ProgressAdapter adapter;
    private List<Progress> progressList;
    /**
     * The adapter keeps this list instance, so later loads must add to it rather than assign a new
     * list, or the ListView would not see the rows.
     */
    private void initAdapter(){
        progressList = new ArrayList<Progress>();
        adapter = new ProgressAdapter(this,progressList);
        listView.setAdapter(adapter);
        loadProgress();
    }

    List<Progress> items;
    // Builds the displayed list, inserting a header row whenever the subject changes
    final void formatItems(){
        if(items==null){return;}
        DecimalFormat format = new DecimalFormat("######0.00");
        for(int i=0;i<items.size() ;i++){
            Progress progress = items.get(i);
            // Reformats the fee to two decimal places, e.g. "120" becomes "120.00"; a null or
            // non-numeric fee makes parseDouble throw out of formatItems.
            progress.ExaminationFee =format.format(Double.parseDouble(progress.ExaminationFee));
            // The row label comes from the subject code and whether the record is an appointment;
            // codes outside 0 to 4 keep whatever TypeName they already had.
            switch (progress.Subject){
                case 0:
                    progress.TypeName="缴费";
                    break;
                case 1:
                    if(progress.IsAppointment){progress.TypeName="预约科目一";}else {
                        progress.TypeName="科目一考试";
                    }
                    break;
                case 2:
                    if(progress.IsAppointment){progress.TypeName="预约科目二";}else{
                        progress.TypeName="科目二考试";
                    }
                    break;
                case 3:
                    if(progress.IsAppointment){progress.TypeName="预约科目三";}else{
                        progress.TypeName="科目三考试";
                    }
                    break;
                case 4:
                    if(progress.IsAppointment){progress.TypeName="预约科目四";}else{
                        progress.TypeName="科目四考试";
                    }
                    break;
            }

            // A header is added only when the subject differs from the previous record, so records
            // must arrive grouped by subject. Subjects 0,1,1,2 give header 0, record, header 1,
            // record, record, header 2, record: seven rows. The sequence 1,2,1 would give three
            // headers. Because lastSubject and progressList persist, a second call would continue
            // from the previous state.
            if(lastSubject!=progress.Subject){
                Progress header= new Progress();
                header.isContent=false;
                header.Subject=progress.Subject;
                lastSubject = progress.Subject;
                switch (progress.Subject){
                    case 0:
                        header.TypeName="报名";
                        break;
                    case 1:
                        header.TypeName="科目一";
                        break;
                    case 2:
                        header.TypeName="科目二";
                        break;
                    case 3:
                        header.TypeName="科目三";
                        break;
                    case 4:
                        header.TypeName="科目四";
                        break;
                }
                progressList.add(header);
                progressList.add(progress);
            }
            else {
                progressList.add(progress);
            }
        }
    }



	@Override
	public void onClick(View v) {
		if(v==backLayout){
			finish();
		}
	}
	
    private void loadProgress(){
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID",AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID",AppConfig.deviceId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/LearningProgressList" ,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.v("",responseInfo.result);
                        loadingDialog.dismiss();
                        items = JsonParser.parseProgressList(responseInfo.result);
                        formatItems();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                    }
                });
    }
	
}
