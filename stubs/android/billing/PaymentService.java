/*
 * The paid flag is static and read under the class lock, so a setPaid(true) left by one test
 * carries into later pay calls until reset.
 */
package billing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 代替外部支付服务（支付宝收银台及其给商户服务器的异步通知，这里无法接入）的替身。
 * 交给它的支付数据是服务器给的订单参数：[out_trade_no, subject, body, total_fee, notify_url]。
 * 它回答支付结果码："9000" 已支付，"6001" 未支付（用户没有付款）。
 * 默认总是回答未支付；只有测试自己调用 setPaid(true) 后才回答已支付，这时它也像支付宝那样
 * 通知商户服务器：POST notify_url，参数 out_trade_no、total_fee、trade_status=TRADE_SUCCESS。
 *
 * 测试用：
 *   PaymentService.setPaid(true)   之后的支付都成功（setPaid(false) 恢复默认）
 */
public class PaymentService {

	public static final String PAID = "9000";
	public static final String UNPAID = "6001";

	private static boolean paid = false;

	/** 交付一笔支付，返回结果码 */
	public static synchronized String pay(List<String> data) {
		if (!paid)
			return UNPAID;
		notifyMerchant(data.get(4), "out_trade_no=" + encode(data.get(0)) + "&total_fee=" + encode(data.get(3))
				+ "&trade_status=TRADE_SUCCESS");
		return PAID;
	}

	/** 仅供测试：设定之后的支付是否成功 */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	private static void notifyMerchant(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			while (in.read() != -1) {
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();// 通知失败不影响付款结果，正如支付宝会稍后重发
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
