/*
 * Configures a BaseWebViewActivity with JavaScript on and back handled through the page's history.
 * shouldShowBackButton, true here, lets a subclass return false to drop the navigation icon and
 * show a close icon as the action bar's up button instead, which finishes the screen. The page
 * client records each finished URL and hides the progress indicator.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import bubble.dan.R;

/**
 * A web page with a title (the extras of BaseWebViewActivity). Back steps through the page's history;
 * without the back button, the toolbar's close button leaves the screen.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!shouldShowBackButton() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected int getNavigationIconRes() {
        // Zero means no navigation icon when the back button is turned off.
        return shouldShowBackButton() ? super.getNavigationIconRes() : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the whole screen instead of stepping back in the page's
        // history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean canHandleWebViewBack() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateCurrentUrl(url);
                setProgressVisible(false);
            }
        };
    }
}
