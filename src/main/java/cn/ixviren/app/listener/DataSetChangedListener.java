/*
 * Callback that is told whether the watched data set is now empty.
 */
package cn.ixviren.app.listener;

/**
 *
 * @ClassName: DataSetChangedListener
 * @Description:数据为空时触发
 */
public interface DataSetChangedListener {

	   void onDataEmptyStateChanged(boolean isEmpty);
}
