/*
 * Keeps the logged-in user and the score table as JSON strings in SharedPreferences, and builds
 * the shared query-string parameters for server and web requests. saveMyUser and getUser serialize
 * the User object through fastjson under one key. updateUserDou reads, changes and rewrites that
 * entry. The parameter builders read the user again on every call, so they reflect whatever was
 * saved last.
 */
package com.rallerel.tazai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.rallerel.pushmessage.PushService;
import com.rallerel.tazai.sys.Constants;
import com.rallerel.tazai.vo.Score;
import com.rallerel.tazai.vo.Scores;
import com.rallerel.tazai.vo.User;

public class UserUtil {
	private static final String TAG="UserUtil";
	//用户信息保存
	public static void saveMyUser(Context mContext, User user) {
		String json_user = JSON.toJSONString(user);
		SharedPreferences sharedata = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.putString("USER_INFO", json_user);
		// commit() writes synchronously and blocks until the data is stored.
		sharedata_editor.commit();
	}
	
	/**
	 * 更新用户积分
	 * 
	 * @param integral
	 */
	public static void updateUserDou(Context mContext,Long integral) {
		// Requires a saved user: getUser returns null otherwise, and the setter call would throw.
		User user = getUser(mContext);
		user.setIntegral(integral);
		saveMyUser(mContext,user);
	}
	
	public static void removeMyUser(Context mContext) {
		// 清除用户信息
		SharedPreferences sharedata = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.putString("USER_INFO", "");
		// When the editor commits, clear() is applied before the puts. USER_INFO is therefore left
		// as an empty string, which getUser treats as no user.
		sharedata_editor.clear();
		sharedata_editor.commit();

		// 清除我的信息
		SharedPreferences settings = mContext.getSharedPreferences("MYBEAN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}


	public static User getUser(Context mContext) {
		SharedPreferences sharedata = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
		String json_user = sharedata.getString("USER_INFO", "");
		// An empty string covers both "never saved" and "removed by removeMyUser".
		if (json_user.equals(""))
			return null;
		User user = JSON.parseObject(json_user, User.class);
		return user;
	}

	public static void setFirstInstall(Context mContext) {
		SharedPreferences sharedata = mContext.getSharedPreferences("FIRST", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.putString("FIRST_INFO", "INSTALL");
		sharedata_editor.commit();
	}

	/**
	 * Parses the stored score list on each call and returns the first entry whose mark equals the
	 * given one, ignoring case. It returns null if nothing is stored or nothing matches.
	 */
	public static Score getScore(Context mContext, String mark) {
		SharedPreferences sharedata = mContext.getSharedPreferences("USER_SCORE", Context.MODE_PRIVATE);
		String json_info = sharedata.getString("USER_SCORE_INFO", "");
		if (!json_info.equals("")) {
			Scores scores = JSON.parseObject(json_info, Scores.class);
			Score score=null;
			for (int i = 0; i < scores.getData().size(); i++) {
				if (mark.equalsIgnoreCase(scores.getData().get(i).getMark())) {
					score = scores.getData().get(i);
					break;
				}
			}
			return score;
		}
		return null;
	}

	public static void saveScore(Context mContext, String json_info) {
		TLog.d(TAG,"json_info = " + json_info);
		SharedPreferences sharedata = mContext.getSharedPreferences("USER_SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.putString("USER_SCORE_INFO", json_info);
		sharedata_editor.commit();
	}
	
	/**
	 * 获取公共参数
	 * @param ctx
	 * @return
	 */
	public static String getComParm(Context ctx) {
		// The fragment starts with "&" so it can be appended after existing URL parameters.
		// Example without a saved user: "&os=android&deviceid=<id>&version=<v>".
		String str_version = "&version=" + Constants.VERSION;
		String str_device_id = "&deviceid=" + PushService.getDeviceId(ctx);
		String os = "&os=android";
		User user=getUser(ctx);
		String str_u="";
		if(user!=null) {
			// User ids are added only when a user is saved.
			str_u = "&_id=" + user.getMongodb_id() + "&user_id=" + user.getUser_id();
		}
		return os + str_device_id + str_version+str_u;
	}
		/**
		 *wap获取公共参数
		 *给页面传相关参数
		 *
		 * */
	public static String getWHComParm(Context ctx){
		String str_version = "&version=" + Constants.VERSION;
		String str_device_id = "&deviceid=" + PushService.getDeviceId(ctx);
		// Starts with "?" instead of "&", so this fragment must begin the URL's query string.
		String os = "?os=android";
		User user=getUser(ctx);
		String str_u="";
		if(user!=null) {
			str_u = "&_id=" + user.getMongodb_id() + "&user_id=" + user.getUser_id();
		}
		return os + str_device_id + str_version+str_u;
	}
	
	/**
	 * 验证用户名，目前总是通过
	 * 
	 * @param username
	 * @return
	 */
	public static boolean validateUserName(String username) {
		boolean flag=false;
		flag=true;
		return flag;
	}
	
	/**
	 * 验证密码，目前总是通过
	 * @param pwd
	 * @return
	 */
	public static boolean validatePassword(String pwd) {
		boolean flag =true;
		return flag;
	}


}
