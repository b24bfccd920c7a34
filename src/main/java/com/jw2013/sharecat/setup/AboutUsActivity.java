/*
 * Shows the about page: a back button that closes the screen, a version label, a phone line shown
 * for only one channel value, and a paragraph whose embedded feedback link opens FeedBackActivity.
 * Long-pressing the QR image decodes it from resources and hands it to saveImageToGallery. That
 * method writes a JPEG under external storage and asks the media scanner to index it, and a toast
 * confirms only when it returns true.
 */
package com.jw2013.sharecat.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutUsActivity extends BaseActivity {

    private ImageView public_no_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        initView();
    }

    @Override
    protected void initView() {
        RelativeLayout back_btn = findViewById(R.id.back_btn);
        TextView about_us_text = findViewById(R.id.about_us_text);
        TextView phone_text = findViewById(R.id.phone_text);
        // Only a channel value of exactly 1 shows the phone line; every other value sets it to
        // GONE, which removes it from the layout instead of just hiding it.
        int channel = Utils.getChannel(this);
        if (1 == channel){
            phone_text.setVisibility(View.VISIBLE);
        }else {
            phone_text.setVisibility(View.GONE);
        }
        TextView version_number_text = findViewById(R.id.version_number_text);
        public_no_img = findViewById(R.id.public_no_img);
        public_no_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bitmap is decoded again from the packaged resource on each long press, so
                // every press writes a new file with its own timestamp name.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.public_no_img);
                if (saveImageToGallery(AboutUsActivity.this, bitmap)) {
                    Toast.makeText(AboutUsActivity.this, "二维码图片已经存入相册成功", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long click unconsumed; when saving fails, nothing is
                // shown to the user.
                return false;
            }
        });
        version_number_text.setText("版本号：V" + Utils.getVerName(this));

        SpannableString ss = new SpannableString("意见反馈");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AboutUsActivity.this, FeedBackActivity.class);
                AboutUsActivity.this.startActivity(intent);
            }
        };
        // Both spans cover indices 0 to 4, which is the whole four-character link text, so the
        // entire word is clickable and colored.
        ss.setSpan(clickableSpan,0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorTopupChoose));
        ss.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        about_us_text.append("你也可以微信扫描上面的二维码添加我们的公众号，或者直接在");
        about_us_text.append(ss);
        about_us_text.append("页给我们留言，我们会第一时间联系你。");
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // link would not open the feedback screen.
        about_us_text.setMovementMethod(LinkMovementMethod.getInstance());

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutUsActivity.this.finish();

            }
        });

    }

    @Override
    protected void initData() {

    }

    /** 保存方法 */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dafu";
        // Files go into a folder under the external storage root, created on first use. If
        // creating it fails, opening the output stream below throws and the method returns false.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Naming each file by the current millisecond, such as <millis>.jpg, keeps repeated saves
        // from overwriting each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // The stream is closed below, or by the try when writing throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The scan broadcast is sent whether or not compress succeeded, so the result below
            // depends only on the compress return value.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // Any IOException from opening or writing the file is logged and falls through to the
            // return of false.
            e.printStackTrace();
        }
        return false;
    }
}
