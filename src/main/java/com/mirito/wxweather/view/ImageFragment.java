/*
 * Fragment that shows one image loaded from a URL.
 */
package com.mirito.wxweather.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirito.wxweather.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一张图片
 */
public class ImageFragment extends Fragment {

    /**
     * The URL goes into the arguments Bundle because the platform restores arguments when it
     * recreates a fragment through its no-argument constructor.
     */
    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ImageView. It is inflated with attach false because the
        // fragment manager adds the view itself.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.frag_image, container, false);
        // ImageLoader loads the image asynchronously, so the view is returned before the image
        // arrives.
        ImageLoader.getInstance().displayImage(getArguments().getString("url"), imageView);
        return imageView;
    }

}
