/*
 * Hosts a four-tab editor for one stored display configuration, loaded by the type and id in the
 * launching intent. The tab fragments reach that configuration, its data store, its type and a
 * per-type button image through this activity, and call saveDisplayConfiguration to write changes
 * back. A ViewPager and action bar tabs follow each other both ways. Results from started
 * activities go to the pages or popups fragment by request code, and leaving through back or home
 * needs confirmation when no visible pages remain.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdActionBarUtils;
import com.ralrevio.support.view.UserRequest;

import java.util.Collection;
import java.util.List;

/**
 * Displays a tabbed view onto the supplied display configuration.
 * 
 */
public class DisplayCfgEditActivity extends StdActivity {
    
    private static final String TAG = "DisplayCfgEditActivity";
    private static final Logger L = new Logger(TAG);
    
    private DisplayCfgDataStore mDataStore;
    private int mDisplayCfgType;
    /**
     * The single instance every tab edits in place; onCreate finishes the activity if it cannot be
     * loaded.
     */
    private DisplayConfiguration mDisplayConfiguration;
    
    /**
     * Decoded in onCreate from a raw resource chosen by configuration type, then shared with the
     * fragments.
     */
    private Bitmap mButtonImage;

    private ViewPager mViewPager; // The {@link ViewPager} that will host the section contents.
    private MyFragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * Sends the type as its string name and the id under extra keys that onCreate reads back,
     * where DisplayCfgType.valueOf turns the name into an int again, so both sides must use the
     * same keys.
     */
    public static void launch(Activity activity, int displayCfgType, String configurationId) {
        L.d("launch", displayCfgType, configurationId);
        Intent intent = new Intent(activity, DisplayCfgEditActivity.class);
        intent.putExtra("DisplayConfigurationType", DisplayCfgType.toString(displayCfgType));
        intent.putExtra("configurationId", configurationId);
        activity.startActivity(intent);
    }

    public Bitmap getButtonImage() {
        return mButtonImage;
    }

    public DisplayConfiguration getDisplayConfiguration() {
        return mDisplayConfiguration;
    }

    public DisplayCfgDataStore getDisplayConfigurationDataStore() {
        return mDataStore;
    }

    public Integer getDisplayConfigurationType() {
        return mDisplayCfgType;
    }

    /**
     * Back and the home button both go through checkedFinish, so both exits apply the same
     * empty-configuration check.
     */
    @Override
    public void onBackPressed() {
        checkedFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            checkedFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the "x of y" page number elements and saves the configuration.
     */
    public void saveDisplayConfiguration() {
        L.i("saveDisplayConfiguration");
        DisplayConfiguration cfg = mDisplayConfiguration;
        if (cfg == null) {
            return;
        }
        
        // Only visible pages are numbered and counted: with three visible pages, each PageNo.value
        // string element on the second becomes "2 of 3".
        List<DisplayPage> visiblePages = cfg.getVisiblePages();
        int pageCount = visiblePages.size();
        
        for (int pageIdx = 0; pageIdx < pageCount; pageIdx++) {
            DisplayPage page = visiblePages.get(pageIdx);
            Collection<DisplayElement> elements = page.findElementsWithUpdateKey("PageNo.value");
            L.i("saveDisplayConfiguration", elements.size(), "page number elements found");
            
            for (DisplayElement element : elements) {
                if (element instanceof DisplayElementString) {
                    DisplayElementString stringElement = (DisplayElementString) element;
                    // Evaluated left to right, so pageIdx + 1 is added as an int first: index 1
                    // gives "2 of 3", not "11 of 3".
                    stringElement.setValue(pageIdx + 1 + " of " + pageCount);
                    // Each updated string element is made constant and its page's bitmap is
                    // cleared; elements of other types stay untouched.
                    stringElement.setConstant(true);
                    page.setBitmap(null);
                }
            }
        }
        
        // The store writes the JSON and name, and when no visible pages remain it also marks the
        // id invalid and unselects it from every carousel.
        mDataStore.saveConfiguration(mDisplayConfiguration);
    }

    private void checkedFinish() {
        // With no visible pages, finishing waits for the user's confirmation and declining keeps
        // the editor open; otherwise it finishes at once.
        if (mDisplayConfiguration.getVisiblePages().isEmpty()) {
            UserRequest.confirm(this, 0, Integer.valueOf(R.string.display_cfg_no_pages_title),
                    Integer.valueOf(R.string.display_cfg_no_pages_desc), Integer.valueOf(R.string.display_cfg_ok),
                    Integer.valueOf(R.string.display_cfg_cancel), new UserRequest.ConfirmationListener() {
                
                @Override
                public void onConfirmation() {
                    DisplayCfgEditActivity.this.finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // When the base class's getActivityNotFinished returns null, the result is dropped and the
        // activity finishes.
        if (getActivityNotFinished() == null) {
            L.e("onActivityResult no activity");
            finish();
            return;
        }
        
        L.d("onActivityResult", requestCode, resultCode);
        
        // Each pair of request codes belongs to one fragment; any other code is only logged, so a
        // new request needs its code added here.
        switch (requestCode) {
        case 234:
        case 235:
            // The adapter sets these fragment fields inside getItem, or finds restored fragments in
            // the fragment manager.
            mFragmentPagerAdapter.getPopupsFragment().onActivityResult(requestCode, resultCode, data);
            break;
        case 455:
        case 543:
            mFragmentPagerAdapter.getPagesFragment().onActivityResult(requestCode, resultCode, data);
            break;
        default:
            L.e("onActivityResult unexpected requestCode", requestCode);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.d("onCreate");
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent == null) {
            L.e("onCreate intent is null");
            finish();
            return;
        }
        
        setContentView(R.layout.display_cfg_edit_activity);
        StdActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        
        String typeStr = intent.getStringExtra("DisplayConfigurationType");
        String configurationId = intent.getStringExtra("configurationId");
        if (typeStr == null || configurationId == null) {
            L.e("onCreate type or configurationId is null");
            finish();
            return;
        }
        
        // The type is resolved first because the store names its preference files by type; the
        // store returns null when the id is absent or its JSON fails to parse, which ends in a
        // toast and finish.
        mDisplayCfgType = DisplayCfgType.valueOf(typeStr);
        mDataStore = new DisplayCfgDataStore(mDisplayCfgType, this);
        mDisplayConfiguration = mDataStore.getConfiguration(configurationId);
        if (mDisplayConfiguration == null) {
            toastLong("Failed to retrieve display configuration for editing");
            finish();
            return;
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            L.e("onCreate actionBar is null");
            finish();
            return;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            L.e("onCreate fragmentManager is null");
            finish();
            return;
        }
        
        mFragmentPagerAdapter = new MyFragmentPagerAdapter(this, fragmentManager);
        mViewPager = (ViewPager) findViewById(R.id.dcea_viewpager);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        
        // Keep the action bar tabs in step with swipes
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        
        int count = mFragmentPagerAdapter.getCount();
        // One tab per adapter page, titled from getPageTitle, so tab positions match pager
        // positions 0 to 3.
        for (int i = 0; i < count; i++) {
            ActionBar.Tab tab = actionBar.newTab();
            if (tab != null) {
                tab.setText(mFragmentPagerAdapter.getPageTitle(i));
                tab.setTabListener(new ActionBar.TabListener() {
                    
                    @Override
                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                        if (tab != null) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }
                    }
                    
                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    }
                    
                    @Override
                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    }
                });
                actionBar.addTab(tab);
            }
        }
        
        // The name comes from the store's names file, which getConfiguration copies over the name
        // in the JSON.
        setTitle(mDisplayConfiguration.getName());
        
        Resources resources = getResources();
        if (resources == null) {
            L.e("onCreate resources is null");
            finish();
            return;
        }
        
        // Uses the same mapping as the data store: 0, 1 and 2 pick the ECHO, RFLKT and TIMEX
        // images, and any other value is reported through Logger.assert_ and falls back to the
        // RFLKT image.
        switch (mDisplayCfgType) {
        case 0: // ECHO
            mButtonImage = BitmapFactory.decodeStream(resources.openRawResource(R.raw.echo_background_buttons));
            break;
        case 1: // RFLKT
            mButtonImage = BitmapFactory.decodeStream(resources.openRawResource(R.raw.rflkt_background_buttons));
            break;
        case 2: // TIMEX
            mButtonImage = BitmapFactory.decodeStream(resources.openRawResource(R.raw.timex_background_buttons));
            break;
        default:
            Logger.assert_(mDisplayCfgType);
            mButtonImage = BitmapFactory.decodeStream(resources.openRawResource(R.raw.rflkt_background_buttons));
            break;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Supplies the tabs in a fixed order of pages, popups, buttons and settings; getCount, getItem
     * and getPageTitle must agree on that order and count.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        
        final Context mContext;
        /**
         * Only these two are kept, because they are the only fragments onActivityResult forwards
         * results to.
         */
        DisplayCfgEditFragmentPages mPagesFragment;
        DisplayCfgEditFragmentPopups mPopupsFragment;

        MyFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case 0:
                mPagesFragment = new DisplayCfgEditFragmentPages();
                return mPagesFragment;
            case 1:
                mPopupsFragment = new DisplayCfgEditFragmentPopups();
                return mPopupsFragment;
            case 2:
                return new DisplayCfgEditFragmentButtons();
            case 3:
                return new DisplayCfgEditFragmentSettings();
            default:
                throw new AssertionError("Unexpected enum constant " + position);
            }
        }

        DisplayCfgEditFragmentPages getPagesFragment() {
            // Falls back to scanning the fragment manager for a fragment of this type; the last
            // match found is kept, and null is returned if none is attached.
            if (mPagesFragment == null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof DisplayCfgEditFragmentPages) {
                        mPagesFragment = (DisplayCfgEditFragmentPages) f;
                    }
                }
            }
            return mPagesFragment;
        }

        DisplayCfgEditFragmentPopups getPopupsFragment() {
            if (mPopupsFragment == null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof DisplayCfgEditFragmentPopups) {
                        mPopupsFragment = (DisplayCfgEditFragmentPopups) f;
                    }
                }
            }
            return mPopupsFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
            case 0:
                return mContext.getString(R.string.display_cfg_edit_pages_title);
            case 1:
                return mContext.getString(R.string.display_cfg_edit_popups_title);
            case 2:
                return mContext.getString(R.string.display_cfg_edit_buttons_title);
            case 3:
                return mContext.getString(R.string.display_cfg_edit_settings_title);
            default:
                // Out-of-range positions get a null title rather than the exception getItem
                // throws.
                return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
    
}
