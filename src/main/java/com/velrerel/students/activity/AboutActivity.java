/*
 * Shows an about screen: on creation it inflates the layout, binds the back control and sends a
 * POST with no fields to the host's about-text endpoint. A loading dialog covers the request and
 * is closed on either outcome. On success the response goes through JsonParser.parseTxtContent,
 * and the returned text is rendered as HTML into the content view. The back control finishes the
 * activity.
 */
package com.velrerel.students.activity;

import com.velrerel.students.AppConfig;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.json.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
        // initViews must run before loadData, because the success callback writes into
        // contentText, which initViews looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.ac_about_rl_back);
        contentText = (TextView) findViewById(R.id.ac_about_tv_content);
        backButton.setOnClickListener(this);
    }

    private void loadData() {
        fetchAboutText();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    private void fetchAboutText() {
        // The dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.show("数据加载中...");
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/TextAbout", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure only the dialog is closed; the content view keeps whatever it
                        // showed and no retry is made.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        Log.v("", info.result);
                        loadingDialog.dismiss();
                        String content = JsonParser.parseTxtContent(AboutActivity.this, info.result);
                        // Html.fromHtml turns markup in the parsed content into styled text, so
                        // tags show as formatting rather than literally.
                        contentText.setText(Html.fromHtml(content));
                    }
                });
    }

}
