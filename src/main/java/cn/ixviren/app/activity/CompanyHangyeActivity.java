/*
 * Lets the user pick an industry. The list of industries is fetched once and shown in a ListView,
 * and the children of the selected industry go to a HangyeFragment placed in
 * R.id.fragment_container. initView must run before the fetch so that listView exists when
 * initData sets its adapter. The static mPosition carries the selected index between clicks and
 * into the first fragment built after the data loads.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.HangyeAdapter;
import cn.ixviren.app.base.BaseFragemntActivity;
import cn.ixviren.app.fragment.HangyeFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ixviren.shangdao.bean.Industry;
import com.ixviren.util.http.DoGet;

import java.io.Serializable;
import java.util.List;

import org.sd.core.kit.ResultMsg;

@ContentView(R.layout.activity_hangye)
public class CompanyHangyeActivity extends BaseFragemntActivity implements AdapterView.OnItemClickListener {

    /**
     * Only its length is read, as the loop bound in onItemClick.
     */
    private String[] strs = {"互联网","乞丐","传统","手机","互联网","乞丐","传统","手机","互联网","乞丐","传统","手机","互联网","乞丐","传统","手机","互联网","乞丐","传统","手机","互联网","乞丐","传统","手机","互联网","乞丐","传统","手机"};

    private ListView listView;
    private HangyeAdapter adapter;
    /**
     * Static, so the index outlives this activity instance, and a later launch opens on the
     * industry chosen last time.
     */
    public static int mPosition = 0;
    private List<Industry> models;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initActionBar("行业");

        initView();
        getIndustroy();
    }
    /**获取行业**/
    private void getIndustroy(){
        xutisGet(this, "http://203.0.113.1:8080/dict/getIndustry", null, new DoGet.GetResultJsonListener() {
            @Override
            public void getJson(String json) {
                ResultMsg<Industry> model = ResultMsg.getInstance().fromJson(json, Industry.class);
                models = model.getBody();
                initData(models);
            }
        });
    }

    /**
     * The item click listener is attached only here, after models is set, so onItemClick never
     * runs while models is still null.
     */
    private void initData(List<Industry> models) {
        adapter = new HangyeAdapter(this, models);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        HangyeFragment myFragment = new HangyeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, myFragment);
        Bundle bundle = new Bundle();
        // models.get(mPosition) throws IndexOutOfBoundsException when the list is empty or shorter
        // than the stored index.
        bundle.putSerializable(HangyeFragment.CHILDREN, (Serializable) models.get(mPosition).getChildren());
        bundle.putString(HangyeFragment.INDUSTORY, models.get(mPosition).getIndustry());
        myFragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPosition=position;
        // Redraws the rows after mPosition changes.
        adapter.notifyDataSetChanged();
        // Each pass commits a replace with a new fragment built for the same clicked position, so
        // the container ends up showing the one from the last of the 28 passes.
        for (int i = 0; i < strs.length; i++) {
            HangyeFragment myFragment = new HangyeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, myFragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable(HangyeFragment.CHILDREN, (Serializable) models.get(position).getChildren());
            bundle.putString(HangyeFragment.INDUSTORY, models.get(position).getIndustry());
            myFragment.setArguments(bundle);
            fragmentTransaction.commit();
        }
    }


}
