/*
 * Shows the current user's pending friend notifications. It fetches them from the server by user
 * id, turns each JSON entry into a SortModel tagged with a pinyin index letter, and hands the list
 * to NewFriendAdapter. The fetch runs once in onCreate and again whenever the contact sync
 * listener reports success, or a MESSAGE_RECEIVED_ACTION broadcast arrives and is routed through
 * setCostomMsg and mHandler. Each successful fetch replaces mList and rebuilds the adapter through
 * initViews. The receiver and sync listener registered in onCreate are removed in onDestroy, and
 * the submit button opens AddContactActivity.
 */
package cn.ixviren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.NewFriendAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.util.pinyin.CharacterParser;
import com.ixviren.util.pinyin.ClearEditText;
import com.ixviren.util.pinyin.PinyinComparator;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_newfriend)
public class NewFriendActivity extends BaseActivity {

    @ViewInject(R.id.listContact)
    ListView mListView;
    @ViewInject(R.id.searchEdit)
    ClearEditText mSearchEdit;

    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    /**
     * Latest fetched notification list. Each fetch with a body replaces it as a whole rather than
     * merging into it, and it stays null until the first such fetch.
     */
    private List<SortModel> mList;
    private PinyinComparator pinyinComparator;
    HXContactSyncListener contactSyncListener;
    Handler handler = new Handler();
    View progressBar;
    private User toBeProcessUser;
    private String toBeProcessUsername;
    private NewFriendAdapter adapter;
    //极光默认设置
    public static boolean isForeground = false;
    /**
     * Action string that MessageReceiver is registered for and checks again in onReceive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;
    private Handler mHandler;
    private String JpushMsg = null;
    public static final String JPUSH_MSG = "msg";

    /**
     * 标记界面处于前台
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Static, so every instance shares it. It is cleared only in onDestroy, not in onPause, so
        // it stays true while the screen is stopped but not yet destroyed.
        isForeground = true;
    }

    /**
     * 默认界面的数据加载
     */
    private void getNotificationFromServer() {
        // Both the timeout and the cache expiry are 10000 ms. The request sends no params; the
        // user id is appended as the last path segment.
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/friendCenter/getVerification/" + IxviRenApplication.getInstance().getUserId(),
                null,new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        //获取通知信息的时候显示滚动条
                        showDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //获取通讯录失败，隐藏滚动条
                                hideDialog();
                                Toast.makeText(NewFriendActivity.this,"网络无连接或服务器无响应",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject obj = new JSONObject(result);
                            // A body is parsed only when msg equals SUCCESS. A missing or
                            // JSON-null body counts as no notifications and shows a toast, not an
                            // error.
                            if ("SUCCESS".equals(obj.getString("msg"))) {
                                if(!obj.isNull("body")) {
                                    List<SortModel> list = new ArrayList<SortModel>();
                                    String body = obj.getString("body");
                                    // body is read as a string and parsed again, so the array is
                                    // accepted whether the server sends it inline or as a
                                    // JSON-encoded string.
                                    JSONArray arr = new JSONArray(body);
                                    for (int i = 0;i < arr.length();i++) {
                                        SortModel friend = new SortModel();
                                        JSONObject json = arr.getJSONObject(i);
                                        // Each text field falls back to an empty string when the
                                        // key is absent or JSON null, so these setters never
                                        // receive null.
                                        friend.setFriendId(!json.isNull("friendId") ? json.getString("friendId") : "");
                                        friend.setUserId(!json.isNull("userId") ? json.getString("userId") : "");
                                        friend.setEMId(!json.isNull("imid") ? json.getString("imid") : "");
                                        friend.setName(!json.isNull("name") ? json.getString("name") : "");
                                        friend.setHeadPic(!json.isNull("avatar") && json.getString("avatar") != null ? json.getString("avatar") : "");
                                        friend.setCompany(!json.isNull("companyName") && json.getString("companyName") != null ? json.getString("companyName") : "");
                                        friend.setJob(!json.isNull("positionName") && json.getString("positionName") != null ? json.getString("positionName") : "");
                                        // isFriendVerify and userId have no fallback: a missing
                                        // key throws JSONException and drops the whole list. 1
                                        // maps to true, any other number such as 0 or 2 maps to
                                        // false.
                                        friend.setFriendVerify(json.getInt("isFriendVerify") == 1);
                                        // True only when the entry's userId equals the current
                                        // user's id. For user 42, an entry with userId 42 gets
                                        // true and one with userId 7 gets false.
                                        friend.setApply( IxviRenApplication.getInstance().getUserId() == json.getInt("userId") );
                                        list.add(friend);
                                    }
                                    // filledData fills in the same list object and returns it.
                                    // mList is assigned before the UI runnable reads it in
                                    // initViews.
                                    mList = filledData(list);//所有数据
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //请求成功，隐藏滚动条
                                            hideDialog();
                                            //加载联系人通知列表
                                            initViews();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //请求成功，隐藏滚动条
                                            hideDialog();
                                            Toast.makeText(NewFriendActivity.this, "暂无通知消息", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                // Any msg other than SUCCESS leaves the list already shown
                                // untouched and only reports failure.
                                hideDialog();
                                Toast.makeText(NewFriendActivity.this, getResources().getString(R.string.get_failed_please_check), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            //获取通讯录失败，隐藏滚动条
                            hideDialog();
                            // Malformed JSON or a missing required key ends up here: the displayed
                            // list is unchanged and no toast appears.
                            e.printStackTrace();
                        }
                    }
                });
    }

    //自定义极光的消息
    private void setCostomMsg(String msg){
        //极光
        Log.i("tag", msg );
        // The text is only logged. what=1 is the only code mHandler handles, and it starts a new
        // fetch.
        mHandler.sendEmptyMessage(1);
    }
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Highest priority allowed for an app receiver, so for an ordered broadcast of this action
        // it runs ahead of lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //添加申请添加朋友标题和类型
        initActionBar(getResources().getString(R.string.ll_new_friend));
        //初始化右侧添加按钮的名称
        initSubmitButton(getResources().getString(R.string.submit_text));
        //根据ID设置按钮的监听事件
        setSubmitListener().setOnClickListener(submitListener);
        // Must be set before the first fetch can finish, because filledData calls characterParser
        // when the response arrives.
        characterParser = CharacterParser.getInstance();
        getNotificationFromServer();
        //设置Hx_id同步事件
        contactSyncListener = new HXContactSyncListener();
        // The same instance is passed to removeSyncContactListener in onDestroy.
        HXSDKHelper.getInstance().addSyncContactListener(contactSyncListener);

        registerMessageReceiver();
        // Created after the receiver is registered. A dynamically registered receiver runs
        // onReceive on the main thread, so no broadcast can reach setCostomMsg before onCreate
        // returns and mHandler exists.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        getNotificationFromServer();
                        break;
                }

            }
        };

    }
    /**
     * 注销广播接收器
     */
    @Override
    protected void onDestroy(){
        isForeground = false;
        // The null check keeps unregisterReceiver from being called when registration never ran.
        if(mMessageReceiver != null){
            unregisterReceiver(mMessageReceiver);
        }
        HXSDKHelper.getInstance().removeSyncContactListener(contactSyncListener);
        super.onDestroy();
    }
    /**
     * 实例化列表
     */
    private void initViews() {
        //设置adapter
        adapter = new NewFriendAdapter(this, mList);
        // Runs on every successful fetch. Each run creates a new adapter and attaches a further
        // TextWatcher to the search field.
        mListView.setAdapter(adapter);
        IxviRenApplication.getInstance().getContactList().get("item_new_friends");
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * 为列表数据设置拼音首字母
     * @param mlist 列表数据
     * @return 设置好首字母的列表，mlist为null时返回null
     */
    private List<SortModel> filledData(List<SortModel> mlist){
        if(mlist != null){
            // Names are copied into an array first, then each entry's sort letter is written back
            // at the same index.
            String [] date = new String[mlist.size()];
            for(int i=0; i<mlist.size(); i++){
                date[i] = mlist.get(i).getName();
            }
            for (int i = 0;i < date.length;i++) {
                //汉字转换成拼音
                String sortString = characterParser.getSelling(date[i]).substring(0, 1).toUpperCase();
                if(sortString.matches("[A-Z]")){
                    mlist.get(i).setSortLetters(sortString.toUpperCase());
                }else{
                    mlist.get(i).setSortLetters("#");
                }
            }
            return mlist;
        } else {
            return null;
        }
    }
    /**
     * Connects the end of a contact sync to this screen. Success refetches notifications, and
     * failure shows the failure string, both on the UI thread.
     */
    class HXContactSyncListener implements HXSDKHelper.HXSyncListener{
        @Override
        public void onSyncSucess(final boolean success) {

            runOnUiThread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (success) {
                                getNotificationFromServer();
                            } else{
                                Toast.makeText(NewFriendActivity.this, getResources().getString(R.string.get_failed_please_check), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            });
        }
    }
    /**
     * 监听好友跳转事件
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This activity is not finished, so leaving AddContactActivity returns here.
            startActivity(new Intent(NewFriendActivity.this, AddContactActivity.class));
        }
    };
    //极光
    /**
     * 继承广播接口
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, and the action is checked again before the
            // refresh is triggered.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                Log.i("tag", "onReceive");
                    setCostomMsg("哈哈哈哈");
            }
        }
    }
}
