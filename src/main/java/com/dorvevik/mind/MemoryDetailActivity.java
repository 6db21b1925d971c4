/*
 * Shows one stored memory, chosen by the "localId" extra, as two swipeable pages, its details and
 * its numbers, with a dot indicator. refreshPages builds both fragments and a fresh adapter; it
 * runs in onCreate and again when a result with request code 0 and RESULT_OK comes back. If the
 * memory is no longer found it shows a toast and closes instead. Tapping the "mock" view closes
 * the activity.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.fragement.MemoryDetailFragment;
import com.dorvevik.mind.fragement.MemoryNumFragment;
import com.dorvevik.mind.view.MyCirclePageIndicator;

import java.util.ArrayList;

public class MemoryDetailActivity extends BaseFragmentActivity {
    ViewPager viewPager;
    MyCirclePageIndicator pageIndicator;
    MemoryPagerAdapter pagerAdapter;
    /**
     * 0 when the extra is missing; refreshPages then looks up memory 0.
     */
    long localId;

    ArrayList fragments = new ArrayList();
    /**
     * Number of adapters built so far; each adapter turns it into its own block of item ids.
     */
    int refreshCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_detail);
        localId = getIntent().getLongExtra("localId", 0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (MyCirclePageIndicator) findViewById(R.id.indicator);
        refreshPages();
        findViewById(R.id.mock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            refreshPages();
        }
    }

    public void refreshPages() {
        if (DaoManager.getInstance().getMemory(localId) == null) {
            showToast("已删除");
            finish();
        } else {
            // The list is emptied first so the adapter always sees exactly the two new fragments.
            fragments.clear();
            fragments.add(MemoryDetailFragment.newInstance(localId));
            fragments.add(MemoryNumFragment.newInstance(localId));
            pagerAdapter = new MemoryPagerAdapter(this, this.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setSnap(true);
            // Indicator radius is 4 with no display, 3 for widths up to 640 pixels and 6 above;
            // e.g. a 720-pixel-wide display gets 6.
            Display display = getWindowManager().getDefaultDisplay();
            if (display == null) {
                pageIndicator.setRadius(4.0f);
            } else if (display.getWidth() <= 640) {
                pageIndicator.setRadius(3.0f);
            } else {
                pageIndicator.setRadius(6.0f);
            }
        }
    }

    /** The memory's two pages: its details and its numbers. */
    static class MemoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        final MemoryDetailActivity a;
        // Each adapter gets its own item ids, so its pages are not matched to earlier fragments.
        final long idBase;

        MemoryPagerAdapter(MemoryDetailActivity a, android.support.v4.app.FragmentManager fm) {
            super(fm);
            this.a = a;
            // Post-increment times two pages gives ids 0 and 1 for the first adapter, 2 and 3 for
            // the second, 4 and 5 for the third.
            this.idBase = (long) a.refreshCount++ * a.fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return idBase + position;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Pages come straight from the activity's list, so its order sets the page order.
            return (android.support.v4.app.Fragment) a.fragments.get(position);
        }

        @Override
        public int getCount() {
            return a.fragments.size();
        }
    }
}
