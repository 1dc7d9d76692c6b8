/*
 * Holds the signed-in user's profile and app-wide handles for the whole process. Each profile
 * setter writes its value to the private "userInfo" preferences with a synchronous commit and
 * caches it in a field. Getters return the cached value and fall back to storage when it is empty,
 * so values survive a restart. onCreate initialises the helper utilities, crash reporting, push
 * and the chat helper, and publishes the instance through static fields. Contact lists, chat login
 * id, password and logout are handed to the shared chat helper, and activities registered by name
 * can be finished together.
 */
package cn.ixviren.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ixviren.app.activity.DemoHXSDKHelper;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.domain.User;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.face.FaceConversionUtil;
import com.ixviren.util.pinyin.SortModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IxviRenApplication extends Application{
	
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static IxviRenApplication instance;
	
	private static String EMId;
	
	public static String REQUEST_CODE;

	private  static String appUrl;

	private  String phonenum;
	
	private static String userName;
	
	private static String userHeader;
	
	private static String defaultCompany;
	
	private static String jobPosition;

	private static String city;
	/**
	 * setIsLogin writes this field, but getIsLogin reads only the preferences, so callers never
	 * get this copy back.
	 */
	private static int isLogin = 0;
	public static boolean isFlag =false;
	
	private static int userId;
	
	public static Context applicationContext;
	
	private static String appNum;
	
	private boolean isDownload;
	
	public static Activity MAIN_ACTIVITY = null;
	
	/**
	 * Keyed by name, so registering a second activity under the same name replaces the first
	 * entry.
	 */
	private static Map<String,Activity> destoryMap = new HashMap<String, Activity>();
    public final String PREF_USERNAME = "username";

    public static String currentUserNick = "";
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Static and created lazily by whichever accessor runs first; onCreate assigns it too, and
	 * every accessor shares the same handle.
	 */
	private static SharedPreferences sp ;

	/**
	 * A single editor is created on first use and reused for every later put and commit.
	 */
	private SharedPreferences.Editor edit;
	
	
	/**
	 * An empty string counts as not cached, so the stored value is read again on each call; if
	 * nothing was ever stored, "" is returned.
	 */
	public String getPhonenum() {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(phonenum == null || "".equals(phonenum)){
			phonenum = sp.getString("phonenum", "");			
		}
		return phonenum;
	}
	/**
	 * Unlike setName and the other string setters, this one passes a null value through to the
	 * editor unchanged.
	 */
	public void setPhonenum(String phonenum) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		edit.putString("phonenum", phonenum);
		edit.commit();
		this.phonenum = phonenum;
	}
	public String getCity() {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(city == null || "".equals(city)){
			city = sp.getString("city", "");			
		}
		return city;
	}
	public void setCity(String city) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		edit.putString("city", city);
		edit.commit();
		this.city = city;
	}
	public static void addDestoryActivity(Activity activity,
			String activityName) {
		destoryMap.put(activityName, activity);
	}

	/**
	 * 销毁所有已登记的activity
	 */
	public static void destoryActivity(String activityName) {
		// The argument is not consulted: every registered activity is finished, and the map keeps
		// its entries afterwards.
		Set<String> keySet = destoryMap.keySet();
		for (String key : keySet) {
			destoryMap.get(key).finish();
		}
	}
	/**
	 * appUrl is static and never written to preferences, so it is lost when the process restarts.
	 */
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getIsLogin() {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		// Reads storage on every call and returns 0 if the value was never set.
		return sp.getInt("isLogin",0);
	}
	public void setIsLogin(int isLogin) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		edit.putInt("isLogin",isLogin);
		edit.commit();
		this.isLogin = isLogin;
	}
	
	/**
	 * A non-null static value wins, even an empty one. Otherwise storage is read with a default of
	 * "0", and the result is not cached, so storage is read on each call until setAppNum runs.
	 */
	public String getAppNum() {
		String num ;
		if(IxviRenApplication.appNum != null ){
			num = IxviRenApplication.appNum;
			
		}else{
			if(sp == null){
				sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			}
			num =  sp.getString("appNum","0");
			
		}
		return num;
	}
	public void setAppNum(String appNum) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		edit.putString("appNum",appNum);
		edit.commit();
		this.appNum = appNum;
	}
	/**
	 * isDownload is kept only in memory, and onCreate resets it to false.
	 */
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public void setName(String name) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		// null is stored as "", so getName then falls back to storage, which also holds "".
		if(name == null){
			name = "";
		}
		edit.putString("name",name);
		edit.commit();
		this.userName = name;
	}
	public void setJobPosition(String jobPosition) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		if(jobPosition == null){
			jobPosition = "";
		}
		edit.putString("jobPosition",jobPosition);
		edit.commit();
		this.jobPosition = jobPosition;
	}
	
	public void setUserId(int userId) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		edit.putInt("userId", userId);
		edit.commit();
		this.userId = userId;
		// After saving, the id is registered with JPush as the alias in decimal text, for example
		// 42 becomes "42". The callback only logs, and only when the response code is 0.
		JPushInterface.setAlias(this, userId+"", new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				if(responseCode == 0){
					Log.i("tag", "设置别名成功");
				}
				
			}
		});
		
	}
	//EMId
	public void setEMId(String EMId) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		if(EMId == null ){
			EMId = "";
		}
		edit.putString("EMId", EMId);
		edit.commit();
		this.EMId = EMId;
	}
	
	
	public String getEMId() {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(EMId == null || "".equals(EMId)){
			EMId = sp.getString("EMId", "");			
		}
		return EMId;
	}
	
	
	public void setUserHeader(String userHeader) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		if(userHeader == null ){
			userHeader = "";
		}
		edit.putString("userHeader",userHeader);
		edit.commit();
		this.userHeader = userHeader;
	}
	
	
	public void setDefaultCompany(String defaultCompany) {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		if(edit == null){
			edit = sp.edit();
		}
		if(defaultCompany == null ){
			defaultCompany = "";
		}
		// Saved under the key "companyName", the same key getDefaultCompany reads.
		edit.putString("companyName",defaultCompany);
		edit.commit();
		this.defaultCompany = defaultCompany;
	}
	
	//获取 userId
	public int getUserId() {
		if(sp == null){
			sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		}
		// 0 means not cached, so a stored id of 0 is re-read from storage on every call.
		if(userId == 0){
			userId = sp.getInt("userId", 0);			
		}
		return userId;
	}
	
	//获取 name
		public String getName() {
			if(sp == null){
				sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			}
			if(userName == null || "".equals(userName)){
				userName = sp.getString("name", "");			
			}
			return userName;
		}
		//获取 头像
		public String getUserHeader() {
			if(sp == null){
				sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			}
			if(userHeader == null || "".equals(userHeader)){
				userHeader = sp.getString("userHeader", "");			
			}
			return userHeader;
		}
		//获取公司名
		public String getDefaultCompany() {
			if(sp == null){
				sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			}
			if(defaultCompany == null || "".equals(defaultCompany)){
				defaultCompany = sp.getString("companyName", "");			
			}
			return defaultCompany;
		}
		
		//获取职位
		public String getJobPisition() {
			if(sp == null){
				sp = 	getApplicationContext().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			}
			if(jobPosition == null || "".equals(jobPosition)){
				jobPosition = sp.getString("jobPosition", "");			
			}
			return jobPosition;
		}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The static context and instance are set first, so the helpers initialised below and the
		// getInstance() call used for the alias already see them.
		applicationContext = this;
		instance = this;
		
		AlertUtil.init(getApplicationContext());
		LoaderImageUtils.getInstance().init(getApplicationContext());
		FaceConversionUtil.getInstace().getFileText(getApplicationContext());

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
		
		isDownload = false;
		// Uses the stored user id, which is 0 when none is stored, so "0" is sent as the alias
		// before any login. The callback ignores the result.
		JPushInterface.setAlias(this, getInstance().getUserId()+"", new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				
			}
		});

		hxSDKHelper.onInit(applicationContext);
		// Replaces any preferences handle that an accessor created earlier; it points at the same
		// "userInfo" file.
		sp = 	getApplicationContext().getSharedPreferences("userInfo",
				MODE_PRIVATE);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static IxviRenApplication getInstance(){
		return instance;
	}
	
	 /**
     * 获取内存中好友user list
     * 
     * @return
     */
    public Map<String, User> getContactList() {
        // Contact data lives in the shared chat helper, not in this class, so every reader sees
        // the same map.
        return hxSDKHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     * 
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }
    /**
     * 获取内存中好友user list
     * 
     * @return
     */
    public List<SortModel> getContactsList() {
    	return hxSDKHelper.getContactsList();
    }
    
    /**
     * 设置好友联系人信息
     *
     * @param contactsList
     */
    public void setContactsList(List<SortModel> contactsList) {
    	hxSDKHelper.setContactsList(contactsList);
    }
    
    /***
     * 获取当前登陆用户名
     * 
     * @return
     */
    public String getUserName() {
        // Unlike getName, which returns the stored profile name, this returns the chat login id
        // held by the helper.
        return hxSDKHelper.getHXId();
    }

    /***
     * 获取密码
     * 
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     * 
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     * 
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }
    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {
        // The callback is handed unchanged to the chat helper, and this method adds no local
        // cleanup of the stored profile.
        hxSDKHelper.logout(emCallBack);
    }
    /**
     * Returns the same object as getInstance(), through the static field set in onCreate.
     */
    public static Context getContext() {
		return applicationContext;
	}
}
