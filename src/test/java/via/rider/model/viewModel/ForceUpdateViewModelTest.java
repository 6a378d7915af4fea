package via.rider.model.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.update.AppUpdateListener;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateViewModelTest {
    private final List<String> heard = new ArrayList<>();
    private final AppUpdateListener listener = new AppUpdateListener() {
        @Override
        public void onUpdateAvailable(AppUpdateInfo info, int updateType) {
            heard.add("available " + updateType);
        }

        @Override
        public void onUpdateUnavailable() {
            heard.add("unavailable");
        }
    };

    @Test
    public void anImmediateUpdateIsStartedAndNoUpdateLetsTheAppGoOn() {
        ForceUpdateViewModel viewModel = new ForceUpdateViewModel(RuntimeEnvironment.getApplication());
        FakeAppUpdateManager store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        DialogInterface.OnClickListener click = (dialog, which) -> heard.add("click " + which);

        viewModel.checkForUpdate(store, AccessFromScreenEnum.Login, click, listener);
        assertEquals(List.of("unavailable"), heard);

        heard.clear();
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        viewModel.checkForUpdate(store, AccessFromScreenEnum.Login, click, listener);
        assertEquals(List.of("click " + DialogInterface.BUTTON_NEUTRAL, "available " + AppUpdateType.IMMEDIATE), heard);
    }
}
