/*
 * Web view screen with no back button that clears the page's history when the toolbar home item is
 * pressed, before the default handling runs.
 */
package via.rider.activities.support;

import android.view.MenuItem;

import via.rider.activities.GenericWebViewActivity;

public class SupportCenterWebViewActivity extends GenericWebViewActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getWebView().clearHistory();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }
}
