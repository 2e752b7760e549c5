/*
 * Reads a string array from the intent and sets up a ViewPager whose adapter creates one ImageView
 * per entry. Each page's Base64 text is decoded into a bitmap only when that page is created. A
 * page-change listener keeps the counter in step with the selected page. The counter is also set
 * for the first page right after setup.
 */
package com.zalberel.activtiy;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalberel.R;

/**
 * Pages through the photos of a meter reading, named under "image_slider_key", one a page. Each
 * photo is a Base64 image file, shown as PhotoViewActivity shows a complaint's photo.
 */
public class ImageSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        String[] images = getIntent().getStringArrayExtra("image_slider_key");
        // A missing extra becomes an empty array. getCount then returns 0, the pager shows no
        // page, and the counter keeps its layout text.
        if (images == null) images = new String[]{};
        // The reassigned images variable is not effectively final, so this final copy is the one
        // the anonymous adapter and listener can capture.
        final String[] photos = images;
        TextView counter = findViewById(R.id.image_counter);
        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView that instantiateItem returned, so the
                // view is compared to itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                // Decoding happens every time a page is created. ViewPager drops pages beyond its
                // offscreen limit, so going back to a page decodes it again. decodeByteArray
                // returns null for bytes that are not an image, which leaves the page blank.
                byte[] bytes = Base64.decode(photos[position], Base64.DEFAULT);
                page.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object is the ImageView from instantiateItem, so the cast always matches the
                // page that was added.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position starts at zero, so selecting the second of five photos formats the
                // counter with 2 and 5.
                counter.setText(getString(R.string.image_counter, position + 1, photos.length));
            }
        });
        // With no photos the counter is not set, since there is no page to count.
        if (photos.length > 0) counter.setText(getString(R.string.image_counter, 1, photos.length));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
