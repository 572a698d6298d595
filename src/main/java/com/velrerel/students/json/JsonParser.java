/*
 * Static helpers that turn server JSON responses into ReturnBean objects. Most read the IsSuccess,
 * ErrorCode and ErrorMsg fields with org.json, then decode "Tag" with Gson into a list, a single
 * object or a paged list whose total goes into pageCount. These catch JSONException and return the
 * partly filled bean rather than null. parseSoftInfo rethrows instead, and the two List parsers
 * hand the whole text to Gson with no such fields.
 */
package com.velrerel.students.json;

import android.content.Context;

import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.MapPlace;
import com.velrerel.students.bean.OrderDetail;
import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.bean.Progress;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.bean.SoftInfo;
import com.velrerel.students.bean.UserMessage;
import com.velrerel.students.bean.UserSerial;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static ReturnBean parseReturnBean(String result) {
		ReturnBean bean = null;
		try {
			// Created before parsing, so a missing key stops at that point: a missing ErrorMsg
			// leaves IsSuccess and ErrorCode set but ErrorMsg and Tag at their defaults.
			bean = new ReturnBean();
			JSONObject jsonObj = new JSONObject(result);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			// Tag is kept as its raw string form; a missing Tag throws and leaves Tag unset.
			bean.Tag = jsonObj.getString("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static ReturnBean parseReturnBeanWithPageList(Context context,
			String result) {
		ReturnBean bean = null;
		try {
			bean = new ReturnBean();
			JSONObject jsonObj = new JSONObject(result);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			JSONObject jsonTag = jsonObj.getJSONObject("Tag");
			// Expects Tag as an object like {"PageTotal":n,"Datas":[...]}.
			bean.pageCount = jsonTag.getInt("PageTotal");
			JSONArray dataArray = jsonTag.getJSONArray("Datas");
			// Gson reparses the array text; a Gson syntax error is not a JSONException, so it is
			// not caught here and reaches the caller.
			bean.Tag = new Gson().fromJson(dataArray.toString(),
					new TypeToken<ArrayList<UserSerial>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static ReturnBean parseReturnBeanWithList(Context context,
			String result) {
		ReturnBean bean = null;
		try {
			bean = new ReturnBean();
			JSONObject jsonObj = new JSONObject(result);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			JSONArray jsonTag = jsonObj.getJSONArray("Tag");
			bean.Tag = new Gson().fromJson(jsonTag.toString(),
					new TypeToken<ArrayList<UserMessage>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;

	}

	public static String parseTxtContent(Context context,
			String result) {
		String txtContent = "";
		try {
			JSONObject jsonObj = new JSONObject(result);
			// optString gives "" for a missing key, and invalid JSON also leaves "", so callers
			// never receive null.
			txtContent = jsonObj.optString("TxtContent");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return txtContent;
	}
	
	/**
	 * 解析教练信息列表
	 * @param json
	 * @return bean
	 */
	public static ReturnBean parseCoachMessList(String json){
		ReturnBean bean=null;
		try {
			bean = new ReturnBean();
			JSONObject jsonObj=new JSONObject(json);
			bean.IsSuccess=jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode=jsonObj.getInt("ErrorCode");
			bean.ErrorMsg=jsonObj.getString("ErrorMsg");
			// getString accepts Tag either as a real JSON array or as a string holding array text;
			// both give text that Gson can parse.
			String array=jsonObj.getString("Tag");
			bean.Tag=new Gson().fromJson(array, new TypeToken<ArrayList<CoachMess>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * 解析教练信息
	 * @param json
	 * @return bean
	 */
	public static ReturnBean parseCoachMess(String json){
		ReturnBean bean=null;
		try {
			bean = new ReturnBean();
			JSONObject jsonObj=new JSONObject(json);
			bean.IsSuccess=jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode=jsonObj.getInt("ErrorCode");
			bean.ErrorMsg=jsonObj.getString("ErrorMsg");
			String object=jsonObj.getString("Tag");
			// Tag here is one CoachMess object, not a list.
			bean.Tag=new Gson().fromJson(object, new TypeToken<CoachMess>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 解析订单列表List
	 * @param context
	 * @param json
	 * @return
	 */
	public static ReturnBean parseOrderList(Context context,
			String json) {
		ReturnBean bean = null;
		try {
			bean = new ReturnBean();
			JSONObject jsonObj = new JSONObject(json);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			JSONObject jsonTag = jsonObj.getJSONObject("Tag");
			// Same paged shape as parseReturnBeanWithPageList but with the keys "PageCount" and
			// "mlist".
			bean.pageCount = jsonTag.getInt("PageCount");
			JSONArray dataArray = jsonTag.getJSONArray("mlist");
			bean.Tag = new Gson().fromJson(dataArray.toString(),
					new TypeToken<ArrayList<Orderlist>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * 解析 订单详情
	 * @param result
	 * @return
	 */
	public static ReturnBean parseOrderDetail(String result){
		ReturnBean bean=null;
		try {
			bean=new ReturnBean();
			JSONObject jsonObj=new JSONObject(result);
			bean.IsSuccess=jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode=jsonObj.getInt("ErrorCode");
			bean.ErrorMsg=jsonObj.getString("ErrorMsg");
			String jsonTag=jsonObj.getString("Tag");
			bean.Tag=new Gson().fromJson(jsonTag, 
					new TypeToken<OrderDetail>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	
	/**
	 * Unlike the other envelope parsers, any failure is printed and rethrown, so callers never get
	 * a half-filled bean.
	 */
	public static ReturnBean parseSoftInfo(String content) throws JSONException {
		try {
			ReturnBean bean = new ReturnBean();
			JSONObject jsonObj = new JSONObject(content);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			// Tag is read as a string and parsed again, so it may come as a nested object or as a
			// string holding JSON.
			JSONObject json = new JSONObject(jsonObj.getString("Tag"));
			SoftInfo softInfo = new SoftInfo();
			// opt* readers turn missing fields into 0 or "". Software_Size and Software_MD5 are
			// the values DownloadTask uses for percentages and verification.
			softInfo.IsModifyDB = json.optInt("IsModifyDB");
	        softInfo.Software_Ver = json.optInt("Software_Ver");
			softInfo.Software_VerName = json.optString("Software_VerName");
			softInfo.Software_Path = json.optString("Software_Path");
			softInfo.IsSilentInstall= json.optInt("IsSilentInstall");
			softInfo.Software_Size = json.optLong("Software_Size");
	        softInfo.Software_MD5 = json.optString("Software_MD5");
	        bean.Tag = softInfo;
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	//实时位置
	public static List<MapPlace> parseMapPlaceList(String content){
		// The content must be a bare JSON array with no IsSuccess or ErrorCode fields around it.
		return new Gson().fromJson(content, new TypeToken<List<MapPlace>>(){}.getType());
	}
	
	//进度
	public static List<Progress> parseProgressList(String content){
		return new Gson().fromJson(content, new TypeToken<List<Progress>>(){}.getType());
	}
	
	//签到点
	public static ReturnBean parseNamedPlaceList(String content){
		ReturnBean bean=null;
		try{
			bean=new ReturnBean();
			JSONObject jsonObj = new JSONObject(content);
			bean.IsSuccess = jsonObj.getBoolean("IsSuccess");
			bean.ErrorCode = jsonObj.getInt("ErrorCode");
			bean.ErrorMsg = jsonObj.getString("ErrorMsg");
			String array=jsonObj.getString("Tag");
			// Same MapPlace list as parseMapPlaceList, but read from the Tag of a full response
			// with status fields.
			bean.Tag= new Gson().fromJson(array, new TypeToken<List<MapPlace>>(){}.getType());			
		}catch(JSONException e){
			e.printStackTrace();
			}
		 return bean;
		}
}
