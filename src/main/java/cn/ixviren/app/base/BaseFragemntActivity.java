package cn.ixviren.app.base;

/**
 * 带 support Fragment 的界面的基类
 */
public class BaseFragemntActivity extends BaseActivity {
}
