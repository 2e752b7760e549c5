/*
 * Reads a serialized ComplainImageRes from the intent, decodes its Base64 text into bytes and then
 * into a bitmap, and shows the result in the single image view. The back arrow closes the screen.
 */
package com.zalberel.activtiy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalberel.R;
import com.zalberel.webAPI.model.ComplainImageRes;

/**
 * Shows the photo of a complaint, sent under "IMAGE_COMPLAIN" as a Base64 image file.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ComplainImageRes image = (ComplainImageRes) getIntent().getSerializableExtra("IMAGE_COMPLAIN");
        // A missing extra or missing image text leaves the image view empty. The back arrow is
        // wired up either way.
        if (image != null && image.base64ImageFile != null) {
            byte[] bytes = Base64.decode(image.base64ImageFile, Base64.DEFAULT);
            // Returns null when the bytes are not an image, and the view then shows nothing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ((ImageView) findViewById(R.id.photo_view)).setImageBitmap(bitmap);
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
