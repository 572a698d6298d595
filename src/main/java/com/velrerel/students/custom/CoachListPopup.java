/*
 * Builds a popup anchored to the bottom of the screen that lists coaches under a title, and dims
 * the host window while the popup is showing. The constructor inflates the layout and binds a
 * CoachListAdapter over the given list. Row taps go to CoachItemClickListener, which reads this
 * object's package-private context and coaches fields. show() dims the window to 0.7 alpha and
 * onDismiss() restores full alpha, so any dismissal undoes the dimming. The context must be an
 * Activity, because both sizing and dimming cast it.
 */
package com.velrerel.students.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.adapter.CoachListAdapter;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.util.AppUtils;

import java.util.List;

public class CoachListPopup implements OnDismissListener {
    /**
     * Shared with CoachItemClickListener, which starts the ordering activity from it.
     */
    Context context;
    public PopupWindow popupWindow;
    private ListView listView;
    private TextView titleView;
    private String title;
    /**
     * CoachItemClickListener reads this by row position. The same list reference backs the
     * adapter.
     */
    List<CoachMess> coaches;

    private CoachListAdapter adapter;

    public CoachListPopup(Context context, List<CoachMess> coaches, String title) {
        this.context = context;
        this.coaches = coaches;
        this.title = title;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.popup_coach_list, null);
        listView = (ListView) view.findViewById(R.id.popup_coach_list_lv_content);
        titleView = (TextView) view.findViewById(R.id.popup_coach_list_tv_title);
        titleView.setText(title);
        adapter = new CoachListAdapter(context, coaches);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CoachItemClickListener(this));
        // 设置popupwindow窗口大小
        int screenWidth = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 70% of the screen width: a 1080 px wide screen gives (int) 756.0 = 756 px.
        // The width fills the parent.
        int height = (int) (screenWidth*0.7);

        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context
                .getResources().getColor(R.color.transparent)));
        // 设置popupwindow的事件
        popupWindow.setFocusable(true);
        // Focusable plus outside-touchable lets the back key and outside taps close the popup, and
        // each of these runs onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        // 设置popupWindow动画
        popupWindow.setAnimationStyle(R.style.coach_anim_style);
        popupWindow.update();
    }

    public void show(View parent) {
        // 背景变暗，关闭时恢复
        AppUtils.setWindowAlpha((Activity) context, 0.7f);
        // The popup sits at the bottom edge of the window that holds parent. parent only supplies
        // that window.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDismiss() {
        // 恢复背景亮度
        AppUtils.setWindowAlpha((Activity) context, 1f);
    }
}
