/*
 * Collects a text feedback message plus up to four screenshots and posts them to the server.
 * Tapping one of four image slots records the slot in chooseNum and opens the system picker. The
 * picked URI comes back to onActivityResult, which shows that slot's progress overlay and calls
 * uploadImage to preview the image and upload the file through OssService. Upload callbacks post
 * to the UI thread, hide that slot's overlay and, on success, store the resulting URL in
 * uploadUrls under the slot number. Submitting sends the trimmed text and the stored URLs in slot
 * order through HttpRequester, and closes the screen once the server accepts them.
 */
package com.jw2013.sharecat.setup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.http.HttpRequester;
import com.jw2013.sharecat.http.oss.OSSRequestCallback;
import com.jw2013.sharecat.http.oss.OssService;
import com.jw2013.sharecat.http.request.FeedBackRequest;
import com.jw2013.sharecat.http.response.ServerResponse;
import com.jw2013.sharecat.utils.UriTofilePathUtils;
import com.jw2013.sharecat.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

    private TextView submit_btn;
    private ImageView add_img1,add_img2,add_img3,add_img4;
    private ProgressBar image_progressbar1,image_progressbar2,image_progressbar3,image_progressbar4;
    private RelativeLayout image_progressbarLayout1,image_progressbarLayout2,image_progressbarLayout3,image_progressbarLayout4;
    private EditText feed_back_edit;
    /**
     * Slot 1 to 4 picked last. The preview and the progress display read it when the pick comes
     * back; the upload callback hides the progress of the slot that its own upload was for.
     */
    private int chooseNum = 1;
    /**
     * Shared service instance, set up with this activity in onCreate; every image upload and URL
     * lookup goes through it.
     */
    private OssService ossService;

    /**
     * URLs of finished uploads by slot, so picking a new image for a slot replaces that slot's URL.
     */
    private Map<Integer, String> uploadUrls = new TreeMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // The service is initialised before the views are wired, so it is ready by the time any
        // slot can be tapped.
        ossService = OssService.getInstance();
        ossService.init(this);

        initView();
    }

    @Override
    protected void initView() {
        RelativeLayout back_btn = findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same path as the system back key, rather than calling finish directly.
                FeedBackActivity.this.onBackPressed();
            }
        });
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFeedBack();
            }
        });

        //图片上传
        add_img1 = findViewById(R.id.add_img1);
        add_img2 = findViewById(R.id.add_img2);
        add_img3 = findViewById(R.id.add_img3);
        add_img4 = findViewById(R.id.add_img4);
        add_img1.setOnClickListener(this);
        add_img2.setOnClickListener(this);
        add_img3.setOnClickListener(this);
        add_img4.setOnClickListener(this);

        //上传中进度条
        image_progressbar1 = findViewById(R.id.image_progressbar1);
        image_progressbar2 = findViewById(R.id.image_progressbar2);
        image_progressbar3 = findViewById(R.id.image_progressbar3);
        image_progressbar4 = findViewById(R.id.image_progressbar4);

        //进度显示的layout
        image_progressbarLayout1 = findViewById(R.id.image_progressbarLayout1);
        image_progressbarLayout2 = findViewById(R.id.image_progressbarLayout2);
        image_progressbarLayout3 = findViewById(R.id.image_progressbarLayout3);
        image_progressbarLayout4 = findViewById(R.id.image_progressbarLayout4);

        feed_back_edit = findViewById(R.id.feed_back_edit);
        feed_back_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button colour changes here and the button stays clickable. The length
                // is taken before trimming, so whitespace-only input turns the button dark, yet
                // uploadFeedBack still sends nothing for it.
                if (s.length() > 0){
                    submit_btn.setTextColor(getResources().getColor(R.color.cocorBlackTitle));
                }else {
                    submit_btn.setTextColor(getResources().getColor(R.color.color_feed_item_time));
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each of the four image views maps to its slot number, and only these four register this
        // listener.
        switch (v.getId()) {
            case R.id.add_img1:
                selectPhoto(1);
                break;
            case R.id.add_img2:
                selectPhoto(2);
                break;
            case R.id.add_img3:
                selectPhoto(3);
                break;
            case R.id.add_img4:
                selectPhoto(4);
                break;
        }
    }

    private void selectPhoto(int choose) {
        chooseNum = choose;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // onActivityResult treats any OK result carrying data as a pick for the current chooseNum,
        // whatever the request code.
        startActivityForResult(intent,1);
    }

    /*图片结果返回*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick or a result without data changes nothing, so the slot keeps its
        // previous preview and URL.
        if (resultCode == Activity.RESULT_OK && null != data){
            Uri uri = data.getData();
            // The overlay is shown before the upload starts; the upload callbacks hide it again
            // for the same slot.
            showImageProgressBar(chooseNum, true);
            uploadImage(uri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //发送
    private void uploadFeedBack() {
        String feedBackContent = feed_back_edit.getText().toString().trim();
        // Text that is empty or only whitespace returns silently, with no request and no message,
        // so images are never sent on their own.
        if (feedBackContent.isEmpty()){
            return;
        }
        FeedBackRequest feedBackRequest = new FeedBackRequest();
        feedBackRequest.feedback = feedBackContent;
        // TreeMap values come out in ascending slot order. For example, with slots 3 and 1
        // uploaded, the list is [slot 1 URL, slot 3 URL]. Uploads still running are not included,
        // because their URLs are stored only on success.
        feedBackRequest.screenshotUrls = new ArrayList<>(uploadUrls.values());
        HttpRequester.getInstance().get().feedBack(feedBackRequest).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // Any HTTP 2xx status counts as success; the response body is not inspected.
                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedBackActivity.this, "谢谢你的反馈。我们会尽快联系你", Toast.LENGTH_SHORT).show();
                            Utils.hideKeyboard(FeedBackActivity.this, feed_back_edit);
                            // The keyboard is hidden first, then the screen is left through the
                            // same path as the back key.
                            FeedBackActivity.this.onBackPressed();
                        }
                    });


                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedBackActivity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedBackActivity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();

                    }
                });

            }
        });
    }

    /*显示图片上传进度条*/
    private void showImageProgressBar(int slot, boolean isDisplay) {
        // Slots outside 1 to 4 are ignored. Hiding only sets the overlay layout to GONE; the
        // progress bar inside keeps its own visibility, disappears with its parent, and is set
        // visible again on the next show.
        switch (slot){
            case 1:
                if (isDisplay){
                    image_progressbarLayout1.setVisibility(View.VISIBLE);
                    image_progressbar1.setVisibility(View.VISIBLE);
                }else {
                    image_progressbarLayout1.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (isDisplay){
                    image_progressbarLayout2.setVisibility(View.VISIBLE);
                    image_progressbar2.setVisibility(View.VISIBLE);
                }else {
                    image_progressbarLayout2.setVisibility(View.GONE);
                }
                break;

            case 3:
                if (isDisplay){
                    image_progressbarLayout3.setVisibility(View.VISIBLE);
                    image_progressbar3.setVisibility(View.VISIBLE);
                }else {
                    image_progressbarLayout3.setVisibility(View.GONE);
                }
                break;

            case 4:
                if (isDisplay){
                    image_progressbarLayout4.setVisibility(View.VISIBLE);
                    image_progressbar4.setVisibility(View.VISIBLE);
                }else {
                    image_progressbarLayout4.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**上传图片*/
    private void uploadImage(Uri uri) {
        // The file path is resolved from the URI first, because OssService.uploadFile takes a
        // path, while the preview reads the content stream directly.
        String path = UriTofilePathUtils.getFilePathByUri(this,uri);
        ContentResolver cr = this.getContentResolver();
        try (InputStream in = cr.openInputStream(uri))
        {
            // The full-size bitmap is decoded without sampling and set as the preview of the slot
            // picked last. If opening the stream fails, the preview is skipped, but the upload
            // below still runs.
            Bitmap bm = BitmapFactory.decodeStream(in);

            switch (chooseNum){
                case 1:
                    add_img1.setImageBitmap(bm);
                    break;

                case 2:
                    add_img2.setImageBitmap(bm);
                    break;

                case 3:
                    add_img3.setImageBitmap(bm);
                    break;

                case 4:
                    add_img4.setImageBitmap(bm);
                    break;
            }

        }
        catch (IOException e)
        {
            Log.e("Exception", e.getMessage(),e);
        }
        //上传到oss后回调图片地址，添加到list
        final long currentTimeMillis = System.currentTimeMillis();
        // chooseNum is copied now because the user may tap another slot before this upload
        // finishes, and the callbacks have to update the slot this upload started for.
        final int slot = chooseNum;
        ossService.uploadFile(path, "feedback"+currentTimeMillis,OssService.FileType.FEEDBACKIMAGE, new OSSRequestCallback() {
            @Override
            public void onSuccess(String key) {
                // A null key counts as neither success nor failure: the overlay stays visible and
                // no URL is stored.
                if (key != null){
                    Log.d("ossServiceUploadFile","key:"+key);
                    // The URL is added on the UI thread, where the list is read and sent.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImageProgressBar(slot, false);
                            // put replaces any earlier URL for the slot, so a re-picked image does
                            // not add a second entry. A failed re-upload leaves the earlier URL in
                            // place.
                            uploadUrls.put(slot, ossService.getOssUrl(key));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the slot's progress is hidden and the user is told.
                if (e != null){
                    Log.d("ossServiceUploadFile","失败了:"+e.getMessage());

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImageProgressBar(slot, false);
                        Toast.makeText(FeedBackActivity.this, "图片上传失败。请麻烦重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard through the edit field as the screen goes away.
        Utils.hideKeyboard(FeedBackActivity.this, feed_back_edit);
    }
}
