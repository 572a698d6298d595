/*
 * Shows the user's message list. onCreate binds an empty list to a MessageAdapter, then sends one
 * POST for the stored user id. On success the returned messages are appended to that same list,
 * with header items inserted, and the adapter is notified. Because the adapter holds the list
 * object created in initList, buildMessageList must add to messages rather than replace it.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.MessageAdapter;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.bean.UserMessage;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private ListView listView;
    MessageAdapter adapter;
    ReturnBean result;

    /**
     * Shared with the adapter. It holds both header items (isContent false) and real message
     * items, in display order.
     */
    private List<UserMessage> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_message);
        initViews();
        initList();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.ac_message_rl_back);
        listView = (ListView) findViewById(R.id.ac_message_lv_content);
        backLayout.setOnClickListener(this);
    }

    private void initList() {
        messages = new ArrayList<UserMessage>();

        // The adapter receives the screen width taken from the default display.
        adapter = new MessageAdapter(this,messages,getWindowManager().getDefaultDisplay().getWidth());
        listView.setAdapter(adapter);

        loadMessages();

    }

    /**
     * Holds the batch from the latest successful reply. It is assigned just before
     * buildMessageList reads it.
     */
    List<UserMessage> newMessages;

    /**
     * Starts at -10 so the first message gets a header unless its DiffDays is -10. As a field, it
     * keeps its value between calls.
     */
    private int lastDiffDays = -10;

    // inserts a date header item before the first message of each day
    final void buildMessageList(){
        if(null != newMessages){
            for(int i=0;i<newMessages.size();i++){

                UserMessage message = newMessages.get(i);

                // Groups by consecutive runs of DiffDays, not by distinct values. For example,
                // DiffDays 0, 0, 1 yields header(0), msg, msg, header(1), msg, while 0, 1, 0
                // yields three headers.
                if(lastDiffDays!=message.DiffDays){
                    UserMessage titleMessage = new UserMessage();

                    titleMessage.isContent = false;

                    lastDiffDays = message.DiffDays;

                    titleMessage.ShowTime = message.ShowTime;
                    titleMessage.DiffDays = message.DiffDays;

                    // A header copies MessageState 1 only from the first message of its run;
                    // otherwise it keeps the default of a new UserMessage.
                    if(message.MessageState == 1){
                        titleMessage.MessageState = 1;
                    }

                    messages.add(titleMessage);


                    messages.add(message);
                }
                else {
                    messages.add(message);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == backLayout) {
            finish();
        }
    }

    private void loadMessages() {

        loadingDialog.show();
        RequestParams params = new RequestParams();

        params.addBodyParameter("UserID", AppUtils.getUserId(this));

        params.addBodyParameter("DeviceID", AppConfig.deviceId);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/GetMessList",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(MessageActivity.this,"当前网络较慢、请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.v("", responseInfo.result);

                        loadingDialog.dismiss();

                        // A null result shows nothing, but the loading dialog has already been
                        // dismissed above.
                        result = JsonParser.parseReturnBeanWithList(MessageActivity.this, responseInfo.result);

                        if (result != null) {
                            if (result.IsSuccess) {

                                // Tag is cast directly to a list of UserMessage and then merged
                                // into messages by buildMessageList.
                                newMessages = (ArrayList<UserMessage>) result.Tag;

                                buildMessageList();

                                adapter.notifyDataSetChanged();

                            } else {
                                Toast.makeText(MessageActivity.this, result.ErrorMsg, 2000).show();
                            }
                        }
                    }

                });
    }

}
