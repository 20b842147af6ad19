/*
 * Shows a single article inside ArticleDetailFragment, with ads and app-rating prompts around it.
 * onCreate adds the fragment with the item id from the intent, then calls initialize to load a
 * banner ad (unless ArticleListActivity.isUnlockerInstalled is set) and notify AppRaterHelper.
 * Back presses first step back through the web view's http history. After that, when the unlocker
 * flag is unset, they may show an interstitial based on the read count before leaving. The menu
 * opens settings or shares the app.
 */
package com.velnelia.language.e2l.ejn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velnelia.language.e2l.helpers.AppHelper;
import com.velnelia.language.e2l.helpers.AppRaterHelper;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.logger.Logger;

import org.apache.commons.lang3.StringUtils;

public class ArticleDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_detail);
        // finish() only schedules closing; the fragment setup and initialize below still run for
        // this call.
        if (ArticleManager.getItems().size() <= 0 ){
            finish();
        }
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would duplicate it.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ArticleDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(ArticleDetailFragment.ARG_ITEM_ID));
			ArticleDetailFragment fragment = new ArticleDetailFragment();
			fragment.setArguments(arguments);
			getFragmentManager().beginTransaction()
					.add(R.id.article_detail_container, fragment).commit();
		}
        initialize();
	}

    @Override
    public void onBackPressed(){
        WebView webView = findViewById(R.id.article_detail);
        // Only http/https pages are stepped back through; any other URL or an empty history falls
        // through to leaving the screen.
        if (webView != null && webView.canGoBack() && !StringUtils.isEmpty(  webView.getUrl())&&  webView.getUrl().startsWith("http")){
            webView.goBack();
        } else{

            if (!ArticleListActivity.isUnlockerInstalled){
                int count = PreferenceHelper.getReadNewsCount(this);
                // Shows the interstitial when the read count is a multiple of three, e.g. 0, 3 or
                // 6 but not 4; initialize then reloads the banner ad.
                if (count % 3 == 0){
                    AppHelper.showInterstitialAd();
                    initialize();
                }
            }
            super.onBackPressed();
        }
    }

    protected void initialize(){
        Logger.debug("START");
        if (!ArticleListActivity.isUnlockerInstalled){
            ViewGroup adsContainer = findViewById(R.id.article_detail_ads_container);
            AppHelper.loadAd(this, adsContainer);
        }
        AppRaterHelper.app_launched(this);
        Logger.debug("END");
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will 
		// automatically handle clicks on the Home/Up button, so long 
		// as you specify a parent activity in AndroidManifest.xml. 
		boolean result = true;
		// Returns true for the settings and share items, otherwise whatever the superclass
		// reports.
		switch (item.getItemId()) {
			case R.id.action_settings:
				openSettings();
				break;
            case R.id.action_share:
                AppHelper.shareApp(this);
                break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 *
	 Open Settings
	 */
	public void openSettings() {
		Intent intent = new Intent(this,SettingsActivity.class);
		startActivity(intent);
	}
}
