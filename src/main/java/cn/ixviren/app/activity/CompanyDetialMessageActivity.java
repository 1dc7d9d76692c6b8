/*
 * Shows one company's profile. onCreate reads the company id from the launching Intent and
 * requests that company from the server. The JSON response is parsed into a Company, which
 * initData then spreads over the injected views. The views are injected before anything reads
 * them, and company is set only once the response arrives.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.shangdao.bean.Business;
import com.ixviren.shangdao.bean.Company;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.view.ExpandableTextView;
import com.ixviren.util.view.FlowLayout;

import java.util.List;

import org.sd.core.kit.ResultBean;

@ContentView(R.layout.activity_company_detial_message)
public class CompanyDetialMessageActivity extends cn.ixviren.app.base.BaseActivity {
    @ViewInject(R.id.expand_text_view)
    ExpandableTextView expand_text_view;
    @ViewInject(R.id.companyName)
    TextView companyName ;
    @ViewInject(R.id.companyType)
    TextView companyType ;
    @ViewInject(R.id.tvArea)
    TextView tvArea ;
    @ViewInject(R.id.tagFlaw)
    FlowLayout buyTag ;   //求购
    @ViewInject(R.id.seletagFlaw)
    FlowLayout seleTag ;  //销售
    @ViewInject(R.id.tvNumber)
    TextView tvNumber ;  //人数
    @ViewInject(R.id.companyPic)
    ImageView companyPic ;
    @ViewInject(R.id.callCompany)
    Button callCompany ;
    private String companyId ; //companyId
    private   Company company ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The title starts empty and is replaced by the company name once initData runs.
        initActionBar("");
        // If the extra is missing, this is null, and String.format later writes the text "null"
        // into the request path.
        companyId = getIntent().getStringExtra("companyId") ;
        LoadDataFromServer();
    }

    /***
     * 根据公司ID 获取公司的详细信息
     */
    private void LoadDataFromServer() {
        String url = "http://203.0.113.1:8080/company/%s";
        // The id fills the single %s, so an id of "42" gives a path ending in "/company/42".
        url = String.format(url , companyId) ;
        xutisGet(this, url, null, new DoGet.GetResultJsonListener() {
            @Override
            public void getJson(String json) {
                ResultBean<Company> bean = ResultBean.getInstance().fromJson(json, Company.class);
                //获得公司信息
                company = bean.getBody() ;
                // initData touches views, so it is posted to the UI thread instead of running
                // inside the network callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData(company);
                    }
                });
            }
        });
    }

    private void initData(Company company) {
        initActionBar(company.getName());
        LoaderImageUtils.getInstance().displayImage(company.getLogo(), companyPic, R.drawable.default_image);
        companyName.setText(company.getName()); //公司名称
        // The member count gets the suffix 人, so 15 shows as "15人".
        tvNumber.setText(company.getMember()+"人"); //人数
        // A null industry shows the placeholder 未填写 instead of empty text.
        companyType.setText(null == company.getIndustry()? "未填写" : company.getIndustry()); //公司类型
        expand_text_view.setText(company.getScopeofbusiness()); //业务范围
        tvArea.setText(company.getLocation()); //公司区域

        List<Business> buyList = company.getBuyList() ;
        List<Business> saleList = company.getSaleList() ;
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Tags are only appended and never cleared, so each call adds one tag per entry on top of
        // any already present; an empty list adds none.
        for (int i = 0; i < buyList.size(); i++) {
            // Inflating with the FlowLayout as parent but attachToRoot false gives the tag its
            // parent's layout params without attaching it. addView attaches it after its text is
            // set.
            TextView tv = (TextView) mInflater.inflate(R.layout.tag_tv, buyTag, false);
            tv.setText(buyList.get(i).getText());
            buyTag.addView(tv);
        }

        for (int j = 0; j < saleList.size(); j++) {
            TextView tv = (TextView) mInflater.inflate(R.layout.tag_tv, seleTag, false);
            tv.setText(saleList.get(j).getText());
            seleTag.addView(tv);
        }

    }

}
