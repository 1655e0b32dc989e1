package com.cyvirel.photo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirel.eawebview.util.BitmapUtil;
import com.cyvirel.x5webview.core.Constant;
import com.ea.net.response.EADefaultSubscriber;
import com.ea.net.transformer.LifecycleTransformer;
import com.ea.net.utils.DownLoadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of IMG_LIST one at a time, starting at CURRENT_ITEM; a tap on the left half
 * shows the previous one, on the right half the next one. Local files (paths, file:// urls,
 * eaimg:// ids) are shown as images; web urls are fetched into the cache and then shown the same
 * way. The url shows as text while it loads or when it cannot be shown.
 */
public class ShowPhotosActivity extends Activity {

    public static final String IMG_LIST = "img_list";

    public static final String CURRENT_ITEM = "current_item";

    private List<String> images;

    private int current;

    private ImageView imageView;

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(IMG_LIST);
        if (images == null) {
            images = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        root.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                show(event.getX() < v.getWidth() / 2f ? current - 1 : current + 1);
            }
            return true;
        });
        setContentView(root);
        show(getIntent().getIntExtra(CURRENT_ITEM, 0));
    }

    private void show(int index) {
        if (images.isEmpty()) {
            return;
        }
        current = Math.max(0, Math.min(index, images.size() - 1));
        String url = images.get(current);
        display(url, BitmapUtil.compressPicture(localPath(url)));
        if (URLUtil.isNetworkUrl(url)) {
            String name = "preview_" + url.hashCode();
            DownLoadUtils.downloadFile(url, getCacheDir().getPath(), name, "")
                    .compose(new LifecycleTransformer<Boolean>())
                    .subscribe(new EADefaultSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean result) {
                            if (url.equals(images.get(current))) {
                                display(url, BitmapUtil.compressPicture(new File(getCacheDir(), name).getPath()));
                            }
                        }
                    });
        }
    }

    private void display(String url, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        textView.setText(url);
        textView.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
    }

    private static String localPath(String url) {
        String path = Constant.mImgMappings.get(url);
        if (path != null) {
            return path;
        }
        return url.startsWith("file://") ? Uri.parse(url).getPath() : url;
    }
}
