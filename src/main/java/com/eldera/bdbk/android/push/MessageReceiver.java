/*
 * Handles push callbacks from the XG push SDK. Each shown notification is saved through
 * NotificationService with a local timestamp and posted again as a local notification. A click
 * opens either the article screen or a web page, chosen by the custom content's type field.
 * Register, unregister, tag and pass-through message results are only logged, with error code 0
 * read as success.
 */
package com.eldera.bdbk.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "MessageReceiver";
	
	private void show(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	// 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // The record stored by NotificationService is built from the shown result plus the time it
        // was shown.
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // The timestamp is formatted in the device's default time zone and locale.
        notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        NotificationService.getInstance(context).save(notific);
        Log.d("LC","+++++++++++++++++++++++++++++展示通知的回调");

        // Each local copy reuses message id 1 and carries an empty custom map, so it has no id,
        // url or type of its own.
        XGLocalMessage localMessage = new XGLocalMessage();
        localMessage.setMsgId(1L);
        localMessage.setTitle(notifiShowedRlt.getTitle());
        localMessage.setContent(notifiShowedRlt.getContent());
        localMessage.setActivity(notifiShowedRlt.getActivity());
        HashMap<String, Object> custom = new HashMap<String, Object>();
        localMessage.setCustomContent(custom );
        XGPushManager.addLocalNotification(context, localMessage);
    }
	
	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Error code 0 is read as success; any other code is appended to the log text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 设置标签的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// The tag name is quoted in the log text in both outcomes.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 删除标签的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// Clears every notification this app has posted before the click is handled.
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		if (context == null || message == null) {
			return;
		}
		String cc = message.getCustomContent();
		// Keys that are absent or null in the custom JSON, or JSON that fails to parse, leave
		// these as empty strings.
		String id="",url="",title="",type="";
		if (cc != null && cc.length() != 0) {
			try {
				JSONObject obj = new JSONObject(cc);
				// 获取自定义key-value
				if (!obj.isNull("id")) {
					id = obj.getString("id");
				}
				if (!obj.isNull("url")) {
					url = obj.getString("url");
				}
				if (!obj.isNull("title")) {
					title = obj.getString("title");
				}
				if (!obj.isNull("type")) {
					type = obj.getString("type");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String text ="";
		// Action type 0 is a click. Only types "1" and "2" open a screen, so an empty or other
		// type leads to logging only.
		if(message.getActionType() == 0L){
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
			if(type.equals("1")){
				// The article screen gets id, url and isNotify set to the string "true".
				Intent in = new Intent(context,NewsInfoActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("id", id);
				bundle1.putString("url", url);
				bundle1.putString("isNotify","true");
				in.putExtras(bundle1);

				// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context outside any
				// activity task, as a receiver's context is.
				in.addFlags(  Intent. FLAG_ACTIVITY_NEW_TASK );
				context.startActivity(in);
			}else if(type.equals("2")){
				// The web page screen gets only title and url; id is not passed.
				Intent in = new Intent(context,WebViewActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("title", title);
				bundle1.putString("url", url);
				in.putExtras(bundle1);

				in.addFlags(  Intent. FLAG_ACTIVITY_NEW_TASK );
				context.startActivity(in);
			}

		}else if(message.getActionType() == 2L){
			// 通知被清除啦。。。。
			// APP自己处理通知被清除后的相关动作
			text = "通知被清除 :" + message;
		}
		
		// Action types other than 0 and 2 log an empty string.
		Log.d(LogTag, text);

	}

	// 注册的回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// As with the other result callbacks, 0 counts as success and the outcome is only logged.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 消息透传的回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String cc = message.getCustomContent();
		if (cc != null && cc.length() != 0) {
			try {
				JSONObject obj = new JSONObject(cc);
				// APP自主处理消息的过程...
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPush","++++++++++++++++透传消息");
		Log.d(LogTag, text);
	}

}
