/*
 * Loads images from a URI into an ImageView through one lazily created xUtils BitmapUtils, with a
 * failure placeholder, a five-second connect timeout and a half-second fade-in. init(Context) must
 * be called before displayImage, because utils is only created there and is null until then.
 */
package com.ixviren.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class LoaderImageUtils {

    /**
     * volatile together with the double-checked lock in getInstance makes other threads see a
     * fully constructed instance.
     */
    private volatile static LoaderImageUtils instance;

    public static LoaderImageUtils getInstance() {

        if (instance == null) {
            synchronized (LoaderImageUtils.class) {
                if (instance == null) {
                    instance = new LoaderImageUtils();
                }
            }
        }
        return instance;
    }

    // ----------------------------------------------------------//

    private Context mContext;
    private BitmapUtils utils;

    protected LoaderImageUtils() {

    }

    public synchronized void init(Context context) {

        this.mContext = context;
        utils = new BitmapUtils(mContext);
    }

    public boolean isInited() {

        return true;
    }

    // ----------------------------------------------------------//

    /**
     * 加载图片
     * 
     * @param uri
     *            图片的URL类
     * @param imageAware
     *            图片接收类，不同的ImageView有不同的实现
     * @param defaultDrawable
     *            默认的加载失败的图片id,只要是图片id就行，不需要转成Drawable
     */
    public void displayImage(String uri, ImageView imageAware, int defaultDrawable) {

        loadImage(uri, imageAware, defaultDrawable);
    }

    /**
     * 加载图片
     * 
     * @param uri
     *            图片的URL类
     * @param imageAware
     *            图片接收类，不同的ImageView有不同的实现
     * @param defaultDrawable
     *            默认的加载失败的图片id,只要是图片id就行，不需要转成Drawable
     */
    private void loadImage(String uri, ImageView imageAware, int defaultDrawable) {

        // These setters change the shared BitmapUtils defaults on each call, so the latest
        // placeholder id and the 5,000 ms timeout also apply to loads started afterwards.
        utils.configDefaultLoadFailedImage(defaultDrawable);
        utils.configDefaultConnectTimeout(5 * 1000);
        utils.display(imageAware, uri);
        // 淡入动画
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        imageAware.startAnimation(fadeIn);
    }

}
