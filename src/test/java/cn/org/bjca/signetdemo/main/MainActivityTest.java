/*
 * Checks MainActivity's first screen under Robolectric. The user list starts empty and the
 * empty-state text is visible. The register button starts InputInviteCodeActivity, and the config
 * button starts ConfigurationActivity for a result with request code 100.
 */
package cn.org.bjca.signetdemo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.org.bjca.signetdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void emptyListThenRegisterAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_main_users)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txv_main_empty).getVisibility());

        // performClick calls the click listener directly, so the started intent is already
        // recorded on the activity's shadow when it is read.
        activity.findViewById(R.id.btn_main_register).performClick();
        assertEquals(InputInviteCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_main_config).performClick();
        ShadowActivity.IntentForResult config = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConfigurationActivity.class.getName(), config.intent.getComponent().getClassName());
        assertEquals(100, config.requestCode);
    }
}
