/*
 * Shows a swipeable full-screen gallery of image URLs and can save the image on screen to the
 * device's media store. The launching code passes the URLs as the "image_list" array extra and the
 * start index as "image_position". The array, the count label and the save action all share the
 * `position` field. The page-change listener keeps `position` current, so a save always uses the
 * page on screen. Saving loads the bitmap through ImageLoader and, on success, inserts it into
 * MediaStore, then shows a toast.
 */
package com.mirito.wxweather.ui.home;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.R;
import com.mirito.wxweather.view.ImageFragment;
import com.mirito.wxweather.view.ImageViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BigImageActivity extends FragmentActivity {

    private ImageViewPager viewPager;
    private TextView countText;
    private Button backButton;
    private Button saveButton;

    /**
     * Read once from the intent and never changed afterwards; the pager, the count label and the
     * save handler all index into it.
     */
    private String[] imageUrls;
    /**
     * Zero-based index of the page on screen; it starts at the "image_position" extra, or 0 when
     * that extra is missing.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        // Without the "image_list" extra this is null. In that case initViews is skipped, so the
        // layout shows with no adapter, no counter and no button listeners.
        imageUrls = (String[]) getIntent().getSerializableExtra("image_list");
        position = getIntent().getIntExtra("image_position", 0);
        if (imageUrls != null) {
            initViews();
        }
    }

    private void initViews() {
        viewPager = (ImageViewPager) findViewById(R.id.show_pic_viewpager);
        countText = (TextView) findViewById(R.id.show_pic_count_text);
        backButton = (Button) findViewById(R.id.show_pic_back);
        saveButton = (Button) findViewById(R.id.show_pic_save);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The label is one-based; for example, position 2 of 5 URLs shows "3 / 5".
        countText.setText((position + 1) + " / " + imageUrls.length);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int selectedPosition) {
                // keep the saved image in step with the page shown
                position = selectedPosition;
                countText.setText((selectedPosition + 1) + " / " + imageUrls.length);
            }
        });
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the same array passed from the activity; it is a separate field from the
         * activity's own imageUrls.
         */
        public String[] imageUrls;

        public ImagePagerAdapter(FragmentManager fm, String[] images) {
            super(fm);
            imageUrls = images;
        }

        @Override
        public int getCount() {
            // A null array gives an empty pager rather than failing when the pager asks for the
            // count.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only for pages it needs, so each position gets
            // a fresh fragment for its one URL.
            return ImageFragment.newInstance(imageUrls[position]);
        }

    }

    /**
     * A single listener serves both buttons and tells them apart by view id; any other id is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.show_pic_back:
                finish();
                break;
            case R.id.show_pic_save:
                // Reads `position` at click time, so the URL matches the page most recently
                // selected.
                final String imageUrl = imageUrls[position];
                final ContentResolver resolver = getContentResolver();
                // The load runs asynchronously and only the completion callback saves anything; a
                // failed or cancelled load leaves no entry and shows no toast.
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The media store title is the URL's last path segment, so ".../sat/a.jpg"
                        // is saved with the title "a.jpg" and an empty description.
                        MediaStore.Images.Media.insertImage(resolver, loadedImage, Uri.parse(imageUrl).getLastPathSegment(), "");
                        // Asks the media scanner to scan the public DCIM directory path as
                        // "image/jpeg", with no callback for when the scan ends.
                        MediaScannerConnection.scanFile(BigImageActivity.this,new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, 
                                new String[] {"image/jpeg"}, null);
                        ToastUtil.show(BigImageActivity.this, "保存成功!");
                    }
                });
                break;
            default:
                break;
            }
        }
    };

}
