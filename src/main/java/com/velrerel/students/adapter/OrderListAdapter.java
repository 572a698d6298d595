/*
 * Renders a mixed list of date header rows and order rows, and turns each order's status into the
 * buttons offered for it. The isContent flag picks the row kind: header rows show ShowTime, and
 * order rows show subject, price, time slot, divider lines and a status-dependent button set.
 * Clicks, some after a confirm dialog, call payOrder, cancelOrder, refundOrder or startDriving,
 * which post the order to the server while a shared loading dialog is visible. Payment opens a
 * package popup that reports back through the handler. The context must be an Activity, because
 * dialogs and finish() cast it.
 */
package com.velrerel.students.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.custom.ComplainPopup;
import com.velrerel.students.custom.OrderAssessPopup;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.popup.PackageSelectPopup;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
import com.velrerel.students.util.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	Context context;

	/**
	 * Rows in display order; header rows and order rows share the Orderlist type and are told
	 * apart by isContent. getView reads the next element to choose divider lines, so the order of
	 * this list matters.
	 */
	List<Orderlist> orders;

	/**
	 * One dialog reused by all four requests; each request shows it and both of its callbacks
	 * dismiss it.
	 */
	LoadingDialog loadingDialog;
	OrderAssessPopup assessPopup;
	ComplainPopup complainPopup;
	/**
	 * View that the complaint and rating popups are shown against.
	 */
	View anchorView;
	private PopupWindow assessWindow;
	private PopupWindow complainWindow;

	/**
	 * Receives results from the package popup opened in payOrder. Only what == 9000 is acted on:
	 * it shows a payment-success toast and finishes the Activity, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9000) {
				AppUtils.showToast(context, "支付成功");
				((Activity) context).finish();
			}
		}
	};

	/**
	 * The loading dialog and both popups are built once here, so every row shares the same
	 * instances.
	 */
	public OrderListAdapter(Context context, List<Orderlist> orders,
			View anchorView) {
		super();
		this.context = context;
		this.orders = orders;
		this.anchorView = anchorView;
		this.loadingDialog = new LoadingDialog(context);
		this.assessPopup = new OrderAssessPopup(context);
		this.complainPopup = new ComplainPopup(context);
		assessWindow = assessPopup.popupWindow;
		complainWindow = complainPopup.popupWindow;
	}

	@Override
	public int getCount() {

		return orders.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Two layouts, matching the 0 and 1 returned by getItemViewType; ListView then reuses a
	 * convertView only for a row of the same type, which keeps the tag casts in getView valid.
	 */
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	/**
	 * isContent true gives 1, an order row; false gives 0, a date header row.
	 */
	@Override
	public int getItemViewType(int position) {

		return orders.get(position).isContent ? 1 : 0;
	}

	/**
	 * Cached views of an order row; the four button views are TextViews, and contentLine and
	 * contentLine2 are the two alternative divider lines.
	 */
	class OrderViewHolder {
		TextView timeView, subjectView, moneyView, topButton, leftButton,
				rightButton, bottomButton, contentLine,contentLine2;
		LinearLayout assessLayout;
	}

	/**
	 * Cached view of a header row, which shows only the date text.
	 */
	class OrderTitleViewHolder {
		TextView timeView;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder orderViewHolder = null;
		OrderTitleViewHolder titleViewHolder = null;
		// New rows are inflated per type and their views are looked up once; recycled rows reuse
		// the holder stored in the tag.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				titleViewHolder = new OrderTitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_order_title, null);
				titleViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.item_my_order_title_tv_time);
				convertView.setTag(titleViewHolder);
			} else {
				orderViewHolder = new OrderViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_order, null);
				orderViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_time);
				orderViewHolder.subjectView = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_subject);
				orderViewHolder.moneyView = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_money);
				orderViewHolder.topButton = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_top);
				orderViewHolder.leftButton = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_left);
				orderViewHolder.rightButton = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_right);
				orderViewHolder.bottomButton = (TextView) convertView
						.findViewById(R.id.item_my_order_tv_bottom);
				orderViewHolder.assessLayout = (LinearLayout) convertView
						.findViewById(R.id.item_my_order_ll_assess);
				orderViewHolder.contentLine = (TextView) convertView
						.findViewById(R.id.item_my_order_content_tv_line);
				orderViewHolder.contentLine2 = (TextView) convertView
						.findViewById(R.id.item_my_order_content_tv_line1);
				convertView.setTag(orderViewHolder);
			}
		} else {
			if (getItemViewType(position) == 0) {
				titleViewHolder = (OrderTitleViewHolder) convertView.getTag();
			} else {
				orderViewHolder = (OrderViewHolder) convertView.getTag();
			}
		}
		final Orderlist order = orders.get(position);
		// Header rows only set ShowTime and get no listeners.
		if (getItemViewType(position) == 0) {
			titleViewHolder.timeView.setText(order.ShowTime);
		} else {
			// Only types 2 and 3 set a subject label; any other type leaves whatever text the view
			// already holds.
			if(order.OrderType==2){
				orderViewHolder.subjectView.setText("科目二");
			}else if(order.OrderType==3){
				orderViewHolder.subjectView.setText("科目三");
			}
			
			// Plain string concatenation, so a PayMoney that prints as 120 gives ￥120元.
			orderViewHolder.moneyView.setText("￥" + order.PayMoney + "元");
			orderViewHolder.timeView.setText(AppUtils.getTimeSlot(
					order.StudyTime, order.StudyClass));
			// The last row, and any row whose next neighbour has a different DiffDays, gets
			// contentLine2; a row followed by one with equal DiffDays gets contentLine. Example:
			// if rows 3 and 4 both have DiffDays 2, row 3 shows contentLine, and if row 5 has
			// DiffDays 3, row 4 shows contentLine2. The neighbour may be a header row, and its
			// DiffDays is compared the same way.
			if(position==orders.size()-1){
				orderViewHolder.contentLine.setVisibility(View.GONE);
				orderViewHolder.contentLine2.setVisibility(View.VISIBLE);
			}else{
				if(order.DiffDays==orders.get(position+1).DiffDays){
					orderViewHolder.contentLine.setVisibility(View.VISIBLE);
					orderViewHolder.contentLine2.setVisibility(View.GONE);
				}else{
					orderViewHolder.contentLine.setVisibility(View.GONE);
					orderViewHolder.contentLine2.setVisibility(View.VISIBLE);
				}
			}
			
			// Each branch sets the visibility of the top button, the assess layout and the bottom
			// button, because a recycled view carries the previous row's state. A status outside 0
			// to 7 changes none of them.
			if (order.OrderStatus == 0) {// 待支付
				orderViewHolder.topButton.setText("立即支付");
				orderViewHolder.topButton
						.setBackgroundResource(R.drawable.btn_register_code);
				orderViewHolder.topButton.setTextColor(context.getResources()
						.getColor(R.color.white));
				orderViewHolder.topButton.setVisibility(View.VISIBLE);
				orderViewHolder.assessLayout.setVisibility(View.GONE);
				orderViewHolder.bottomButton.setVisibility(View.VISIBLE);
				orderViewHolder.bottomButton.setText("取消订单");
			} else if (order.OrderStatus == 1) {// 已取消
				orderViewHolder.topButton.setVisibility(View.GONE);
				orderViewHolder.assessLayout.setVisibility(View.GONE);
				orderViewHolder.bottomButton.setVisibility(View.VISIBLE);
				orderViewHolder.bottomButton.setText("已取消");
			} else if (order.OrderStatus == 2) {// 已支付
				orderViewHolder.topButton.setText("提前学车");
				orderViewHolder.topButton
						.setBackgroundResource(R.drawable.btn_login_login);
				orderViewHolder.topButton.setTextColor(context.getResources()
						.getColor(R.color.white));
				orderViewHolder.topButton.setVisibility(View.VISIBLE);
				orderViewHolder.assessLayout.setVisibility(View.VISIBLE);
				orderViewHolder.bottomButton.setVisibility(View.GONE);
				orderViewHolder.leftButton.setText("投诉");
				orderViewHolder.rightButton.setText("退款");
			} else if (order.OrderStatus == 3) {// 已退款
				orderViewHolder.topButton.setVisibility(View.GONE);
				orderViewHolder.assessLayout.setVisibility(View.GONE);
				orderViewHolder.bottomButton.setVisibility(View.VISIBLE);
				orderViewHolder.bottomButton.setText("已退款");
			} else if (order.OrderStatus == 4) {// 正在学车
				orderViewHolder.topButton.setText("学车中");
				orderViewHolder.topButton
						.setBackgroundResource(R.drawable.edt_order_bg);
				orderViewHolder.topButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				orderViewHolder.topButton.setVisibility(View.VISIBLE);
				orderViewHolder.assessLayout.setVisibility(View.GONE);
				orderViewHolder.bottomButton.setVisibility(View.GONE);
			} else if (order.OrderStatus == 5 || order.OrderStatus == 6) {// 学车完
				// For statuses 5 and 6, a StudyDateTime equal to this literal offers complaint and
				// rating; any other value shows only the rated label, with no actions.
				if ("0001-01-01 00:00:00".equals(order.StudyDateTime)) {
					orderViewHolder.topButton.setText("已完成");
					orderViewHolder.topButton
							.setBackgroundResource(R.drawable.edt_order_bg);
					orderViewHolder.topButton.setTextColor(context
							.getResources().getColor(R.color.grey));
					orderViewHolder.topButton.setVisibility(View.VISIBLE);
					orderViewHolder.assessLayout.setVisibility(View.VISIBLE);
					orderViewHolder.bottomButton.setVisibility(View.GONE);
					orderViewHolder.leftButton.setText("投诉");
					orderViewHolder.rightButton.setText("评价");
				} else {
					orderViewHolder.topButton.setText("已完成");
					orderViewHolder.topButton
							.setBackgroundResource(R.drawable.edt_order_bg);
					orderViewHolder.topButton.setTextColor(context
							.getResources().getColor(R.color.grey));
					orderViewHolder.topButton.setVisibility(View.VISIBLE);
					orderViewHolder.assessLayout.setVisibility(View.GONE);
					orderViewHolder.bottomButton.setVisibility(View.VISIBLE);
					orderViewHolder.bottomButton.setText("已评价");
				}
			} else if (order.OrderStatus == 7) {
				orderViewHolder.topButton.setText("已完成");
				orderViewHolder.topButton
						.setBackgroundResource(R.drawable.edt_order_bg);
				orderViewHolder.topButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				orderViewHolder.topButton.setVisibility(View.VISIBLE);
				orderViewHolder.assessLayout.setVisibility(View.GONE);
				orderViewHolder.bottomButton.setVisibility(View.VISIBLE);
				orderViewHolder.bottomButton.setText("已评价");
			}

			// Listeners are replaced on every bind and capture this row's order and position, so a
			// recycled view acts on its current row. The captured order's status is read again
			// when the click happens.
			orderViewHolder.topButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (order.OrderStatus == 0) {
						// Payment starts only after the user confirms the dialog; status 2
						// likewise asks before starting lessons.
						DialogHelper.showNewTwoButtonDialog(
								(Activity) context, true, null, "确定支付订单吗？",
								"取消", "确定", null, new OnClickListener() {

									@Override
									public void onClick(View v) {
										payOrder(position);
									}
								});
					} else if (order.OrderStatus == 2) {
						DialogHelper.showNewTwoButtonDialog(
								(Activity) context, true, null, "确定现在就开始学车吗？",
								"取消", "确定", null, new OnClickListener() {

									@Override
									public void onClick(View v) {
										startDriving(position);
									}
								});
					}
				}
			});
			// Complaint is allowed for paid and finished orders (2, 5, 6) and passes this row's
			// coach ID to the shared popup.
			orderViewHolder.leftButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (order.OrderStatus == 2
									|| order.OrderStatus == 5 || order.OrderStatus == 6) {
								complainPopup.show(anchorView,
										orders.get(position).CoachID);
							}
						}
					});
			orderViewHolder.rightButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// On finished orders this opens rating with the order ID, the whole
							// list, the position and a fixed 1. On paid orders it requests a
							// refund at once, without a confirm dialog.
							if (order.OrderStatus == 5 || order.OrderStatus == 6) {
								assessPopup.show(anchorView,
										orders.get(position).ID, orders,
										position, 1);
							} else if (order.OrderStatus == 2) {
								refundOrder(position);
							}
						}
					});
			orderViewHolder.bottomButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only pending orders cancel, after confirmation; on every other
							// status the bottom view is just a label and clicks do nothing.
							if (order.OrderStatus == 0) {
								DialogHelper.showNewTwoButtonDialog(
										(Activity) context, true, null,
										"确定取消此订单吗？", "取消", "确定", null,
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												cancelOrder(position);
											}
										});
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * Posts user, device, order type and order ID to OrderPay; position is resolved against the
	 * list when the request is built. On success, the response Tag is turned into a string and
	 * parsed by Gson as a JSON array of strings, which feeds PackageSelectPopup together with the
	 * handler. A failure, or IsSuccess false, only shows a toast and leaves the Activity open.
	 */
	final void payOrder(int position) {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(context));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderType", orders.get(position).OrderType
				+ "");
		params.addBodyParameter("OrderID", orders.get(position).ID + "");
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Order/OrderPay",
				params, new RequestCallBack<String>() {
					// A network failure shows a slow-network toast and closes the loading dialog.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(context, "当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so a reply that cannot be parsed
						// still closes it.
						loadingDialog.dismiss();
						ReturnBean entity = JsonParser.parseReturnBean(responseInfo.result);
						if (entity.IsSuccess) {
							ArrayList<String> payData = new Gson().fromJson(
									entity.Tag.toString(),
									new TypeToken<ArrayList<String>>() {
									}.getType());
							new PackageSelectPopup(context, payData, handler)
									.show();
						} else {
							AppUtils.showToast(context, entity.ErrorMsg);
						}
					}
				});
	}

	/**
	 * Posts user, device and order ID to OrderCancel. On IsSuccess it shows a success toast and
	 * finishes the Activity instead of updating the list in place; otherwise it shows the server's
	 * ErrorMsg.
	 */
	final void cancelOrder(final int position) {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(context));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", orders.get(position).ID + "");
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Order/OrderCancel",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(context, "当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean entity = JsonParser.parseReturnBean(responseInfo.result);
						if (entity.IsSuccess) {
							AppUtils.showToast(context, "取消成功");
							((Activity) context).finish();
						} else {
							AppUtils.showToast(context, entity.ErrorMsg);
						}
					}
				});
	}

	/**
	 * Same request fields and handling as cancelOrder, sent to OrderOutMoney, with a
	 * refund-success toast.
	 */
	final void refundOrder(int position) {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(context));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", orders.get(position).ID + "");
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Order/OrderOutMoney",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(context, "当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean entity = JsonParser.parseReturnBean(responseInfo.result);
						if (entity.IsSuccess) {
							AppUtils.showToast(context, "退款成功");
							((Activity) context).finish();
						} else {
							AppUtils.showToast(context, entity.ErrorMsg);
						}
					}
				});
	}

	/**
	 * Same request fields as cancelOrder, sent to beginLeanrCar; success shows a lesson-started
	 * toast and finishes the Activity, and an unsuccessful reply shows the server's ErrorMsg.
	 */
	final void startDriving(int position) {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(context));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", orders.get(position).ID + "");
		new HttpUtils().send(HttpMethod.POST,
				AppConfig.HOST + "/api/Order/beginLeanrCar", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(context, "当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean entity = JsonParser.parseReturnBean(responseInfo.result);
						if (entity.IsSuccess) {
							AppUtils.showToast(context, "学车开始");
							((Activity) context).finish();
						} else {
							AppUtils.showToast(context, entity.ErrorMsg);
						}
					}
				});
	}
}
