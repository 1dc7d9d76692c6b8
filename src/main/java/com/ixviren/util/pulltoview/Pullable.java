package com.ixviren.util.pulltoview;

/**
 * 实现了Pullable接口的View可以判断是否滑到顶部或底部，从而实现下拉刷新(上拉加载)功能
 */
public interface Pullable {
    /**
     * 判断是否滚动到顶部
     */
    boolean canPullDown();

    /**
     * 判断是否滚动到底部
     */
    boolean canPullUp();
}
