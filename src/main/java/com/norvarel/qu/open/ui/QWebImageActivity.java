/*
 * Full-screen image gallery. It reads URLs and a start index from the launching intent, builds one
 * ImageViewFragment per non-empty URL, and pages through them with an "n/total" title. onCreate
 * must call initImageInfo before initView, because building the pages and setting the start item
 * use images_path and mPosition.
 */
package com.norvarel.qu.open.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvarel.qu.open.R;
import com.norvarel.qukan.ui.photoview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QWebImageActivity extends AppCompatActivity implements  ViewPager.OnPageChangeListener{
    private HackyViewPager viewPager;
    private String[] images_path;
    private ImageViewPagerAdapter mVpAdapter;

    private List<Fragment> fragmentList = new ArrayList<>();
    private int mPosition;
    private TextView mTextTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q_activity_image_pages);
        initImageInfo();
        initView();
    }

    private void initView() {
        viewPager = (HackyViewPager) findViewById(R.id.aip_viewpager);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        addImageViewData();
        mVpAdapter = new ImageViewPagerAdapter(getSupportFragmentManager(), fragmentList, null);
        viewPager.setAdapter(mVpAdapter);
        viewPager.setCurrentItem(mPosition);
        viewPager.addOnPageChangeListener(this);
        // Shows a 1-based index: starting at index 2 of 5 pages gives "3/5".
        mTextTitle.setText(String.format(Locale.getDefault(),"%d/%d",mPosition+1,viewPager.getAdapter().getCount()));

    }

    private void initImageInfo() {
        Intent data = getIntent();
        if (data.hasExtra("image_urls")) {
            ArrayList<String> imgUrls = data.getStringArrayListExtra("image_urls");
            images_path = imgUrls.toArray(new String[imgUrls.size()]);
        }
        if(data.hasExtra("image_url_position")){
           // mPosition stays 0 when the extra is absent.
           mPosition = data .getIntExtra("image_url_position",0);
        }
    }

    private void addImageViewData() {
        if (images_path != null && images_path.length > 0) {
            // Clearing keeps repeated calls from adding the pages twice.
            fragmentList.clear();
            // The original index is kept because mPosition is decremented inside the loop.
            // Example: URLs a, "", b, c with start 2; the empty one at 1 is before 2, so mPosition
            // becomes 1, which is b in the three-page list.
            int position = mPosition;
            for (int i = 0; i < images_path.length; i++) {
                String lpath = images_path[i];
                // Empty URLs are skipped; the start position moves back past those before it.
                if (!TextUtils.isEmpty(lpath)) {
                    fragmentList.add(ImageViewFragment.createPhotoFragment(lpath));
                } else if (i < position) {
                    mPosition--;
                }
            }
        }
    }

    public void onBack(View view){
        finish();
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Refreshed on every page change with the 1-based index and the adapter's count.
        mTextTitle.setText(String.format(Locale.getDefault(),"%d/%d",position+1,viewPager.getAdapter().getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
