/*
 * Shows the signed-in user's pending tasks in a pull-to-refresh list and lets each row act on its
 * task. initData fetches the task list for the current user id, and parseData hands the parsed
 * Task body to NoDealAdapter. The adapter reports changes in emptiness through
 * mDataSetChangedListener, which swaps the empty view and the list container. Each row picks its
 * buttons from the task id and from whether finished equals total. Its clicks open another screen,
 * claim a reward, claim an invite code or ignore the task. Most successful actions reload through
 * initData, either directly or through onActivityResult, rather than editing rows in place.
 */
package cn.ixviren.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.AddContactActivity;
import cn.ixviren.app.activity.CompanyDataActivity;
import cn.ixviren.app.activity.PersonInviateNumberActivity;
import cn.ixviren.app.activity.PersonalData;
import cn.ixviren.app.activity.publish.PublishedActivity;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.bean.Task;
import cn.ixviren.app.dialog.PromptDialog;
import cn.ixviren.app.listener.DataSetChangedListener;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.ViewUtil;
import com.ixviren.util.http.DoPost;
import com.ixviren.util.pulltoview.PullToRefreshLayout;
import com.ixviren.util.pulltoview.PullToRefreshLayout.OnRefreshListener;
import com.ixviren.util.pulltoview.PullableListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultMsg;

/**
 * Description: 代办事务
 */

@ContentView(R.layout.activity_no_deal_thing)
public class NoDealTaskActivity extends BaseActivity implements
        OnRefreshListener {
    /**
     * Filled by ViewUtils.inject in onCreate, together with mtrl; both stay null until that call.
     */
    @ViewInject(R.id.mListView)
    PullableListView listView;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout mtrl;
    /**
     * Created in onCreate; it owns the task rows and the click handlers that call the server.
     */
    private NoDealAdapter adapter;
    /**
     * Looked up in onCreate and shown in place of mtrl when loading fails or the adapter reports
     * an empty list.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject must run before the lines below. It applies the ContentView layout and
        // fills the ViewInject fields, so findViewById and the listener setup depend on it.
        ViewUtils.inject(this);
        initActionBar("待处理任务");
        mEmptyView = findViewById(R.id.empty_container);

        mtrl.setOnRefreshListener(this);
        adapter = new NoDealAdapter(this);
        listView.setAdapter(adapter);
        // The listener is attached before initData so that the first loaded data can already drive
        // the empty-view toggle.
        adapter.setDataSetChangedListener(mDataSetChangedListener);
        // Loads the list once at start; later loads come from onActivityResult and from the
        // adapter's action callbacks.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started for result returns here, and requestCode is not checked. A
        // RESULT_OK from any of them reloads the list, while a cancelled return leaves it as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    /**
     * Requests the whole task list for the current user with a GET and passes the reply to
     * parseData. There is no paging, so each call fetches everything again.
     */
    private void initData() {
        HttpUtils utils = new HttpUtils();

        // The %d format needs an integral user id, which is the only part of the request that
        // varies.
        utils.send(HttpRequest.HttpMethod.GET, String.format("http://203.0.113.10:8080/taskCenter/getTaskList/%d", IxviRenApplication.getInstance().getUserId()), new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog is shown for the request, and both outcomes below hide it.
                showDialog();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                hideDialog();
                // A failed request shows the empty view and hides the list container, the same
                // state as an empty result.
                mEmptyView.setVisibility(View.VISIBLE);
                mtrl.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideDialog();
                // Only the success path parses; the reply text goes to parseData unchanged.
                parseData(responseInfo.result);

            }
        });
    }


    /**
     * Parses the reply into a ResultMsg of Task and gives its body to the adapter. The adapter's
     * emptiness report then toggles mEmptyView and mtrl.
     */
    protected void parseData(String json) {
        ResultMsg<Task> bean = ResultMsg.getInstance().fromJson(json, Task.class);
        adapter.updateData(bean.getBody());
    }


    /**
     * Pull-down ends the refresh straight away without calling initData, so it fetches no new
     * data.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(1);
    }

    /**
     * Load-more also finishes at once; initData has no paging, so there is nothing further to
     * request.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(1);
    }

    /**
     * Binds each Task to a row and holds the server calls its buttons trigger; rows are read from
     * the models list of ExtendBaseAdapter.
     */
    class NoDealAdapter extends ExtendBaseAdapter<Task> {
        /**
         * Set from the parent on every getView call. The click handlers and
         * getInviteNumberFromServer read it, so they only work after at least one row has been
         * bound.
         */
        private Context context;

        public NoDealAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            context = parent.getContext();
            ViewHolder holder;
            // Rows are recycled. An inflated row keeps its ViewHolder in its tag, so the
            // findViewById lookups run once per row view, not once per bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.nodeal_item, null);
                holder.commentbutton = (Button) convertView
                        .findViewById(R.id.commentbutton);
                holder.llTwoButton = (LinearLayout) convertView.findViewById(R.id.llTwoButton);
                holder.huluebutton = (Button) convertView
                        .findViewById(R.id.huluebutton);
                holder.ignoreBtn = (Button) convertView.findViewById(R.id.ignoreBtn);
                holder.iv_type = (ImageView) convertView
                        .findViewById(R.id.iv_type);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title_one);
                holder.tv_Content = (TextView) convertView
                        .findViewById(R.id.tv_Content);
                holder.tv_money = (TextView) convertView
                        .findViewById(R.id.tv_money);
                holder.dealButton = (Button) convertView.findViewById(R.id.dealButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Task model = models.get(position);
            // A null title is bound as an empty string.
            holder.title.setText(model.getTitle() == null ? "" : model
                    .getTitle());

            // The reward line is only shown together with content
            StringBuffer rewardBonus = new StringBuffer();
            // A null content leaves the buffer empty, which also clears text left over from a
            // recycled row. Otherwise, for example, content Share and bonus 10 give Share, a
            // newline, then 奖励： 10铜板.
            if (model.getContent() != null) {
                rewardBonus.append(model.getContent()).append("\n").append("奖励：").append(" ").append(model.getBonus()).append("铜板");
            }
            holder.tv_Content.setText(rewardBonus.toString());

            // The everyday_task drawable is passed to the loader together with the task's image
            // URL.
            LoaderImageUtils.getInstance().displayImage(model.getTaskImg(),
                    holder.iv_type, R.drawable.everyday_task);

            // A boxed copy of the id, used by the click handlers of ids 1, 4 and 5; getTheRewards
            // unboxes it back to int.
            Integer taskId = model.getId();
            // Rows branch on task ids 0 to 5, each with its own label and target. A task whose
            // finished count differs from its total gets the action button, and one whose counts
            // match gets the red 领取奖励 reward button. Ids outside 0 to 5 match no branch, so only
            // title, content and image are bound for them.
            if (model.getId() == 0) {
                // Each branch sets the visibility of both button groups, because a recycled row
                // may still show the other layout.
                holder.llTwoButton.setVisibility(View.GONE);
                holder.commentbutton.setVisibility(View.VISIBLE);
                holder.huluebutton.setVisibility(View.GONE);
                // Id 0 shows no progress count. While unfinished it claims an invite code from the
                // server; once finished it claims the reward for id 0.
                if (model.getFinished() != model.getTotal()) {
                    holder.commentbutton.setText("领取邀请码");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getInviteNumberFromServer();
                        }
                    });

                } else {
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.commentbutton.setText("领取奖励");
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(model.getId());
                        }
                    });
                }
            }
            // Id 1 example: finished 2 and total 5 give the label 完善资料(2/5). The click opens
            // PersonalData for result, so a RESULT_OK return reloads the list through
            // onActivityResult.
            if (model.getId() == 1) {
                holder.llTwoButton.setVisibility(View.GONE);
                holder.commentbutton.setVisibility(View.VISIBLE);
                holder.huluebutton.setVisibility(View.GONE);
                if (model.getFinished() != model.getTotal()) {
                    holder.commentbutton.setText("完善资料("
                            + model.getFinished() + "/"+
                            model.getTotal() + ")");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivityForResult(new Intent(context, PersonalData.class), 0x67);
                        }
                    });

                } else {
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.commentbutton.setText("领取奖励");
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(taskId);
                        }
                    });
                }
            }
            // Id 2 uses the same layout as id 1 but opens CompanyDataActivity.
            if (model.getId() == 2) {
                holder.llTwoButton.setVisibility(View.GONE);
                holder.commentbutton.setVisibility(View.VISIBLE);
                holder.huluebutton.setVisibility(View.GONE);
                if (model.getFinished() != model.getTotal()) {
                    holder.commentbutton.setText("完善资料("
                            + model.getFinished() + "/"+
                            model.getTotal() + ")");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivityForResult(new Intent(context, CompanyDataActivity.class), 0x67);
                        }
                    });

                } else {
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.commentbutton.setText("领取奖励");
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(model.getId());
                        }
                    });
                }
            }

            // Id 3 counts invited friends. It opens PersonInviateNumberActivity with
            // startActivity, not for result, so coming back does not trigger a reload.
            if (model.getId() == 3) {
                holder.llTwoButton.setVisibility(View.GONE);
                holder.commentbutton.setVisibility(View.VISIBLE);
                holder.huluebutton.setVisibility(View.GONE);
                if (model.getFinished() != model.getTotal()) {
                    holder.commentbutton.setText("邀请好友("
                            + model.getFinished() + "/"+
                            model.getTotal() + ")");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, PersonInviateNumberActivity.class));
                        }
                    });

                } else {
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.commentbutton.setText("领取奖励");
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(model.getId());
                        }
                    });
                }
            }
            // Ids 4 and 5 use the two-button group while unfinished: dealButton opens a screen for
            // result, and ignoreBtn posts an ignore for this task. Once finished, they switch to
            // the single reward button.
            if (model.getId() == 4) {

                if (model.getFinished() != model.getTotal()) {
                    holder.llTwoButton.setVisibility(View.VISIBLE);
                    holder.commentbutton.setVisibility(View.GONE);
                    // For example, finished 0 and total 3 show 去发表(0/3).
                    holder.dealButton.setText("去发表" + "("
                            + model.getFinished() + "/"+
                            model.getTotal() + ")");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));

                    holder.ignoreBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The boxed id is sent as a string. The row stays as it is until the
                            // ignore succeeds and initData reloads.
                            addIgnoreTask(taskId + "");
                        }
                    });
                    holder.dealButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(context, PublishedActivity.class), 0x67);

                        }
                    });

                } else {
                    holder.llTwoButton.setVisibility(View.GONE);
                    holder.commentbutton.setVisibility(View.VISIBLE);
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.commentbutton.setText("领取奖励");
                    holder.huluebutton.setVisibility(View.GONE);
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(model.getId());
                        }
                    });
                }
            }
            if (model.getId() == 5) {
                if (model.getFinished() != model.getTotal()) {
                    holder.llTwoButton.setVisibility(View.VISIBLE);
                    holder.commentbutton.setVisibility(View.GONE);
                    holder.dealButton.setText("去添加"
                            + "(" + model.getFinished() + "/" +
                            model.getTotal() + ")");
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_commen_btn_selector));

                    // A final copy lets the click handler hide this row's button group at once,
                    // before the server answers.
                    final ViewHolder clickHolder = holder;
                    holder.ignoreBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickHolder.llTwoButton.setVisibility(View.GONE);
                            addIgnoreTask(taskId + "");
                        }
                    });
                    holder.dealButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(context, AddContactActivity.class), 0x67);
                        }
                    });

                } else {
                    holder.commentbutton.setBackground(context.getResources().getDrawable(
                            R.drawable.bg_red_btn_selector));
                    holder.llTwoButton.setVisibility(View.GONE);
                    holder.commentbutton.setVisibility(View.VISIBLE);
                    holder.commentbutton.setText("领取奖励");
                    holder.huluebutton.setVisibility(View.GONE);
                    holder.commentbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTheRewards(model.getId());
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Posts the user id through xUtilPost and, on a SUCCESS msg, offers to open the invite
         * code screen. It relies on context having been set by getView.
         */
        protected void getInviteNumberFromServer() {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id",
                    IxviRenApplication.getInstance().getUserId() + "");
            xUtilPost(context, "http://203.0.113.10:8080/userCenter/assignInvitationCode", params,
                    new DoPost.PostResultJsonListener() {

                        @Override
                        public void getJson(String json) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(json);
                                String msg = obj.getString("msg");
                                // The reply must carry a msg string. A missing key throws
                                // JSONException, which is only logged, so the user sees no
                                // message.
                                if ("SUCCESS".equals(msg)) {
                                    // The first callback opens the invite screen for result, and
                                    // the second reloads. initData is also called right after the
                                    // dialog is created, so the list reloads whether or not a
                                    // button is pressed.
                                    PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {
                                        @Override
                                        public void onButtonClicked() {
                                            startActivityForResult(new Intent(context, PersonInviateNumberActivity.class), 0x67);

                                        }
                                    }, new PromptDialog.DialogCallback() {
                                        @Override
                                        public void onButtonClicked() {
                                            initData();
                                        }
                                    }, "提示", "邀请码已经领取", R.string.setting_dialog_go, R.string.setting_dialog_stay_with);
                                    initData();


                                } else {
                                    AlertUtil.toastText("领取失败请检查失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

        /**
         * 得到奖励
         */
        protected void getTheRewards(int taskId) {

            // Posts userId and taskId to claim one task's reward and shows a progress dialog while
            // the request runs; every outcome hides that dialog.
            HttpUtils utils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", IxviRenApplication.getInstance().getUserId() + "");
            params.addBodyParameter("taskId", taskId + "");
            utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/taskCenter/receiveScore", params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    popupDialog("领取奖励中...");
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    alertNoNetwork();
                    hideDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(responseInfo.result);
                        // Only a SUCCESS msg counts. Hiding the dialog and showing the alert run
                        // through runOnUiThread, and the alert's button reloads the list so the
                        // claimed task's row is rebuilt.
                        if ("SUCCESS".equals(obj.getString("msg"))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog();
                                    PromptDialog.alert(getFragmentManager(), new PromptDialog.DialogCallback() {
                                        @Override
                                        public void onButtonClicked() {
                                            initData();

                                        }
                                    }, "提示", "恭喜您奖励已经领取在您的个人中心查看");

                                }
                            });
                        } else {
                            AlertUtil.toastText("领取奖励失败");
                            hideDialog();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or that lacks msg, is handled like a refusal:
                        // the same toast is shown and the dialog is hidden.
                        e.printStackTrace();
                        AlertUtil.toastText("领取奖励失败");
                        hideDialog();
                    }

                }
            });
        }

        /**
         * Posts an ignore for one task with no progress dialog. On a SUCCESS msg it reloads the
         * list from the server and confirms with a toast.
         */
        protected void addIgnoreTask(String taskId) {
            HttpUtils utils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", IxviRenApplication.getInstance().getUserId() + "");
            params.addBodyParameter("taskId", taskId);
            utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/taskCenter/insertTaskIgnore", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException exception, String message) {
                    AlertUtil.toastText("连接服务器失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(responseInfo.result);
                        if ("SUCCESS".equals(obj.getString("msg"))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新页面
                                    initData();
                                    AlertUtil.toastText("已忽略该任务");
                                }
                            });
                        } else {
                            AlertUtil.toastText("忽略任务失败");
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged; no toast is shown.
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Caches one row's views. It lives in the row's tag and is reused each time that row view
         * is rebound.
         */
        class ViewHolder {
            ImageView iv_type;
            TextView title, tv_Content, tv_money;
            Button commentbutton, huluebutton, ignoreBtn, dealButton;
            LinearLayout llTwoButton;
        }

    }

    /**
     * Keeps the empty view and the list container in opposite states by passing isEmpty to
     * ViewUtil for mEmptyView and its negation for mtrl.
     */
    private DataSetChangedListener mDataSetChangedListener = new DataSetChangedListener() {
        @Override
        public void onDataEmptyStateChanged(boolean isEmpty) {
            ViewUtil.setVisibility(mEmptyView, isEmpty);
            ViewUtil.setVisibility(mtrl, !isEmpty);
        }
    };
}
