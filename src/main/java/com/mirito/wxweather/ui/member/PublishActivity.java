/*
 * Lets the user compose a post: pick a gallery image or take a photo, optionally show the current
 * city and add text, then upload it with the current weather. Each way of picking comes back
 * through onActivityResult under its own request code: 100 for the camera, 101 for the gallery
 * below API 19, 102 for the document picker on API 19 and up. Each code is turned into a file
 * path, shown as a downsampled preview and stored in photoFile. submitPost reads weather from
 * MainActivity's current HomeFragment and passes everything to UploadTask, which posts in the
 * background and, on a non-null result, returns RESULT_OK and finishes. cameraFile is kept in the
 * saved instance state so a recreated activity still knows where the camera wrote.
 */
package com.mirito.wxweather.ui.member;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app.AppConfig;
import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.cache.CacheStore;
import com.mirito.wxweather.ui.MainActivity;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.ui.home.HomeFragment;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.LoadingDialog;

import java.io.File;
import java.util.UUID;

public class PublishActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Directory that camera shots are written to; takePhoto creates it if it is missing.
     */
    private final String uploadDir = AppConfig.getRootPath() + "upload/";
    private ImageView photoView;
    private EditText contentEdit;
    private TextView addrView;
    /**
     * Random per-shot file name; photoFile is the image submitPost uploads and is set only when
     * onActivityResult resolves a path, while cameraFile is the camera's target that case 100
     * reads back.
     */
    private String photoName;
    private File photoFile, cameraFile;

    private void initViews() {
        photoView = (ImageView) findViewById(R.id.iv_photo_publish);
        contentEdit = (EditText) findViewById(R.id.et_content_publish);
        addrView = (TextView) findViewById(R.id.tv_addr_publish);
        // The city text is filled once here; the address checkbox only shows or hides this view.
        addrView.setText(MyApplication.getInstance().getCurrentCity().getCityname());
        ((CheckBox)findViewById(R.id.cb_addr_publish)).setOnCheckedChangeListener(this);
        ((CheckBox)findViewById(R.id.cb_text_publish)).setOnCheckedChangeListener(this);
        ((Button)findViewById(R.id.btn_photo_publish)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_share_publish)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_close_publish)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_more_publish)).setOnClickListener(this);
    }
    
    private void showPhotoChooser() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("上传图片")
                .setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the item array, so 0 is the camera entry and 1
                        // the gallery entry.
                        switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            pickFromGallery();
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }
    
    private void pickFromGallery() {
        // Below API 19 the picker uses ACTION_GET_CONTENT with request 101, whose Uri is read
        // through the MediaStore DATA column; from API 19 on, ACTION_OPEN_DOCUMENT with request
        // 102 returns a document Uri whose id must be looked up.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");//这是按照图片筛选，也可以按音频或者视频筛选
            startActivityForResult(intent, 102);
        }
    }
    
    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(uploadDir);
            if (!file.exists())
                file.mkdirs();
            // A UUID name gives each shot a new file, so an earlier photo in uploadDir is never
            // overwritten.
            photoName = UUID.randomUUID().toString() + ".jpg";
            cameraFile = new File(uploadDir + photoName);
            // The file Uri goes in EXTRA_OUTPUT so the camera writes the full image to cameraFile;
            // case 100 therefore takes the path from cameraFile, not from the result Intent.
            Uri uri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            // Failures are only logged and no camera is started, though cameraFile may already
            // point at the new name.
            Logger.error("tomo", e.getMessage(), e);
        }
    }
    
    private void submitPost() {
        String content = contentEdit.getText().toString().trim();
        String cityName =  MyApplication.getInstance().getCurrentCity().getCityname();
        // Weather text and temperature come from the HomeFragment that MainActivity is showing, so
        // MainActivity's instance must exist when sharing.
        HomeFragment fragment = MainActivity.getInstance().getCurrentFragment();
        String weatherDesc = fragment.getForecast().getTempDescDay();
        // The unit is appended here, so temp holds at least the degree sign.
        String temp = fragment.getRealState().getTemperature() + "℃";
        
        // File.length() is 0 for a missing file, so a photo that was never chosen, was deleted or
        // is empty all lead to the toast instead of an upload.
        if (photoFile != null && photoFile.length() > 0) {
            // An empty description becomes "" so null never reaches the upload call.
            if (TextUtils.isEmpty(weatherDesc)) {
                weatherDesc = "";
            }
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            new UploadTask(CacheStore.getUser().getUuid(), content, photoFile, cityName, weatherDesc, temp).execute();
        } else {
            ToastUtil.show("请添加图片");
        }
    }
    
    
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null, for example when the user cancels or when the camera wrote to
        // EXTRA_OUTPUT.
        Uri uri = (null == data ? null : data.getData());
        // path stays empty unless a case resolves it; then the block at the end is skipped and
        // photoFile keeps any earlier choice.
        String path = "";
        switch (requestCode) {
        case 100:
            // Only the camera case checks resultCode; a cancelled shot leaves path empty.
            if (RESULT_OK == resultCode) {
                Logger.debug("tomo", "camera ok");
                path = cameraFile.getAbsolutePath();
            }
            break;
        case 101:
            if (uri != null) {
                try {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // managedQuery leaves the cursor to the activity to manage; the first row's
                    // DATA column holds the file path.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } catch (Exception e) {
                    Logger.error("tomo", e.getMessage(), e);
                }
            }
            break;
        case 102: // 安卓4.4以上
            if (uri != null) {
                try {
                    // 得到文件的ID
                    String id = DocumentsContract.getDocumentId(uri);
                    // Media document ids have the form "type:number", and the part after the colon
                    // is the MediaStore _id, so "image:1234" gives "1234"; an id without a colon
                    // throws and is only logged.
                    id = id.split(":")[1];
                    String[] column = { MediaStore.Images.Media.DATA };
                    // Looks the _id up in the external images table to get its DATA path; no
                    // matching row leaves path empty.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                            "_id=?", new String[] { id }, null);
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                } catch (Exception e) {
                    Logger.error("tomo", e.getMessage(), e);
                }
            }
            break;
        }
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();  
            // 这里设置为true，代表我们只解码文件边框，并不解码出真实的bitmap，以节约内存  
            opts.inJustDecodeBounds = true;  
            // With inJustDecodeBounds set this pass only fills in the image's width and height.
            BitmapFactory.decodeFile(path, opts);
            // The sample size comes from those bounds with the arguments -1 and 1024*256 (262144);
            // the second pass decodes at that size.
            opts.inSampleSize =  AppUtils.computeInSampleSize(opts, -1, 1024*256);
            opts.inJustDecodeBounds = false;  
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            // A file that cannot be decoded returns null and leaves the old preview, but photoFile
            // below is still set to it.
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            // The upload uses the original file, not the downsampled preview bitmap.
            photoFile = new File(path);
            Logger.info("tomo", "fileSize:"+photoFile.length());
            Logger.debug("tomo", "File Path:"+path);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // These checkboxes only change visibility; submitPost still sends the text box's content
        // and the current city when they are hidden.
        int id = button.getId();
        switch (id) {
        case R.id.cb_addr_publish:
            if (checked) {
                addrView.setVisibility(View.VISIBLE);
            } else {
                addrView.setVisibility(View.GONE);
            }
            break;
        case R.id.cb_text_publish:
            if (checked) {
                contentEdit.setVisibility(View.VISIBLE);
            } else {
                contentEdit.setVisibility(View.GONE);
            }
            break;
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.btn_photo_publish:
            showPhotoChooser();
            break;
        case R.id.btn_share_publish:
            submitPost();
            break;
        case R.id.btn_close_publish:
            finish();
            break;
        case R.id.btn_more_publish:
            // The "more" button only shows a toast.
            ToastUtil.show("敬请期待");
            break;
        
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // The title bar is hidden because the layout has its own close button.
        hideTitleBar();
        initViews();
        // The camera app may outlive this screen: the shot's path comes back with the saved state.
        if (savedInstanceState != null && savedInstanceState.getString("camerafile") != null) {
            cameraFile = new File(savedInstanceState.getString("camerafile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written only after a shot has been started; onCreate reads the same "camerafile" key
        // back.
        if (cameraFile != null) {
            outState.putString("camerafile", cameraFile.getPath());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Captures the post's fields on the UI thread, sends them with WeatherApi.postThread in
     * doInBackground, and shows a LoadingDialog for the duration; a null result counts as a
     * network failure.
     */
    class UploadTask extends AsyncTask<Void, Void, WxResult<Void>> {
        
        String userUuid;
        String content, cityName, weatherDesc, temperature;
        File imageFile;
        LoadingDialog progressDialog;
        public UploadTask(String userUuid, String content, File imageFile, String cityName, String weatherDesc, String temperature) {
            this.userUuid = userUuid;
            this.content = content;
            this.imageFile = imageFile;
            this.cityName = cityName;
            this.weatherDesc = weatherDesc;
            this.temperature = temperature;
        }
        
        @Override
        protected WxResult<Void> doInBackground(Void... params) {
            return WeatherApi.postThread(userUuid, content, imageFile, cityName, weatherDesc, temperature);
        }

        @Override
        protected void onPostExecute(WxResult<Void> result) {
            super.onPostExecute(result);
            // progressDialog was created in onPreExecute, so it is set by the time this runs.
            progressDialog.dismiss();
            if (result != null) {
                // Any non-null result shows the server message, returns RESULT_OK and closes;
                // ThreadListActivity reloads page 1 when it gets RESULT_OK for request 101.
                ToastUtil.show(result.getMessage());
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                // On a null result the screen stays open so the user can try again.
                AppUtils.checkNetwork();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(PublishActivity.this);
            progressDialog.show();
        }
        
    }

}
