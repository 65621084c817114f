/*
 * Activity that reads a DataModel from the "data_model" extra, uses its title as the screen title
 * and shows its URL's image.
 */
package com.mirito.wxweather.view;

import android.os.Bundle;
import android.widget.ImageView;

import com.mirito.wxweather.R;
import com.mirito.wxweather.bean.DataModel;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 以 extra "data_model" 的标题显示其图片
 */
public class ImageViewer extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // Must be started with this extra, because without it dataModel is null and getTitle
        // throws.
        DataModel dataModel = (DataModel) getIntent().getSerializableExtra("data_model");
        setTitleText(dataModel.getTitle());
        ImageLoader.getInstance().displayImage(dataModel.getUrl(), (ImageView) findViewById(R.id.iv_image_viewer));
    }

}
