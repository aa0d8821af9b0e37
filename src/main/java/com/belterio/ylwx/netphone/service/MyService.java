/*
 * Polls a server for new orders and raises a notification when there are any. Each start re-arms a
 * repeating 10-second RTC_WAKEUP alarm that fires the MyBroadCast receiver. Only between 08:00 and
 * 21:00 does it then start a background thread that sends a GET carrying the stored login cookie;
 * outside that window the service stops at once. The thread reports back through MainHandler on
 * the main thread, which shows a notification for a positive count and stops the service. The
 * handler field is shared: onStartCommand creates it and the worker thread posts to it.
 */
package com.belterio.ylwx.netphone.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belterio.ylwx.netphone.R;
import com.belterio.ylwx.netphone.recevice.MyBroadCast;
import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyService extends Service {

	private MainHandler handler;
	
	/**
	 * One fixed id, so each new order alert replaces the previous one instead of stacking.
	 */
	private final int NOTIF_ID=100;
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Created here on the main thread so its messages are handled there; the worker thread
		// started below needs it set before it runs.
		handler=new MainHandler();
		// 初始化定时器
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 10);

		Intent intentBroad = new Intent(this, MyBroadCast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getBaseContext(), 0, intentBroad,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent (same request code 0 and same target) first keeps
		// a single repeating alarm even though every start registers it again.
		alarm.cancel(pendingIntent);
		// 每10秒执行一次
		alarm.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 10*1000, pendingIntent);

		// 每天 08:00~21:00 提醒
		SimpleDateFormat sdfHHmm = new SimpleDateFormat("HH:mm"); // HH:mm 24小时制 ; hh:mm 12小时制
		// Current time and both bounds are parsed from HH:mm, so they share one date and only the
		// clock time is compared. The bounds are exclusive: 14:30 starts the poll, while exactly
		// 08:00 or 21:00 stops the service.
		String currentDate = sdfHHmm.format(new Date());
		try {
			Date currDate = sdfHHmm.parse(currentDate);
			Date startDate = sdfHHmm.parse("08:00");
			Date endDate = sdfHHmm.parse("21:00");
			if (currDate.after(startDate) && currDate.before(endDate)) {
				// 在提醒时间内
				GetNewOrdersThread getNewOrdersThread=new GetNewOrdersThread();
				getNewOrdersThread.start();
			} else {
				// 不在提醒时间内
                stopSelf();
			}
		} catch (ParseException e) {
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class GetNewOrdersThread extends Thread{
		@Override
		public void run() {
			// Stays empty when the status is not 200 or the body has no line.
			String newOrders = "";
			Message msg = new Message();
			String userinfo = GetLoginPhoneNum.getLoginNumByCookie(MyService.this);
			String url = getString(R.string.np_order_url) + "/interface/GetExistNewOrders";
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				// An empty stored login means no session, so "nologin" is reported instead of
				// sending a request.
				if (!userinfo.equals("")) {
					httpGet.setHeader("Cookie", userinfo);
					HttpResponse response = httpClient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						// 处理请求
						HttpEntity httpEntity = response.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader buff = new BufferedReader(
								new InputStreamReader(is));
						// Only the first line of the body is read; it carries the order count,
						// trimmed of whitespace.
						String line = buff.readLine();
						if (line != null) {
							newOrders = line.trim();
						}
						buff.close();
						is.close();
					}
					msg.what = 1;
					msg.getData().putString("newOrders", newOrders);
				}else{
//					未登录
					msg.what = 1;
					msg.getData().putString("newOrders", "nologin");
				}
			} catch (IOException e) {
//				网络错误
				msg.what = 1;
				// Network failures are reported as "error"; the finally block sends the message on
				// every path, this one included.
				msg.getData().putString("newOrders", "error");
			} finally {
				handler.sendMessage(msg);
			}
			
		}
		
	}
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Null or empty results leave the service running; any other value ends it below.
				if(!(msg.getData().getString("newOrders")==null)&&!(msg
						.getData().getString("newOrders").equals(""))){
					String newOrders = msg
							.getData().getString("newOrders");
					// Any value other than the two markers and "0" is treated as the order count.
					// For example, "3" yields a notification saying there are 3 unprocessed
					// orders.
					if (!newOrders.equals("error")
							&& !newOrders.equals("nologin")
							&& !newOrders.equals("0")) {
						// 有新订单 显示通知
						showNotiFication(newOrders);
					}
					// 关闭服务
	                stopSelf();
				}
				break;
			default:
				break;
			}
		}
	}
	private void showNotiFication(String count) {
		Notification notification = new Notification(R.drawable.ic_launcher48,
				"您有未处理订单!", System.currentTimeMillis());

		// Tapping the notification opens the main activity of a separate app package, passing
		// orderCount=do_order as an extra.
		ComponentName componetName = new ComponentName(
				// 要打开的APP的包名
				"com.belterio.ylwx.lbshop",
				// 主界面Activity 的全路径
				"com.belterio.ylwx.lbshop.MainActivity");
		Intent intentOpenLb = new Intent(Intent.ACTION_VIEW);
		intentOpenLb.putExtra("orderCount", "do_order");
		intentOpenLb.setComponent(componetName);
		// 创建一个PendingIntent 可以再通知栏点击跳转用
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intentOpenLb, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.defaults = Notification.DEFAULT_SOUND;
		// Plays the default sound, and the notification clears once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置通知长消息
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(this, "您有" + count
				+ "条未处理订单!", "点击进行处理!", pendingIntent);
		manager.notify(NOTIF_ID, notification);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent(this, MyService.class);
		stopService(intent);
		super.onDestroy();
	}

}
