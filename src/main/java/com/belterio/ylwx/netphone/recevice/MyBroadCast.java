/*
 * Starts MyService with an explicit intent on every broadcast it receives, without reading the
 * received intent's contents.
 */
package com.belterio.ylwx.netphone.recevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belterio.ylwx.netphone.service.MyService;

/**
 * 描 述:定时器每 10 秒触发一次，启动 MyService 查询新订单
 */
public class MyBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MyService.class));
	}
}
