package nova.priv.hand.easypluto.example;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityManager.getRunningServices in the list type a device gives, an ArrayList (Robolectric's
 * is a CopyOnWriteArrayList), which the float button's service check casts to.
 */
@Implements(ActivityManager.class)
public class ListedServicesActivityManager extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}
