/*
 * Robolectric tests for HowToUseActivity, reached from the home menu's help entry, checking its
 * three tabs and page text. They also check that only a first launch of HomeActivity opens help by
 * itself, which is why the second test skips launchedBefore.
 */
package com.quamevik.countdown.Activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quamevik.countdown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToUseActivityTest {

    @Test
    public void theMenusHelpEntryOpensTheHelpPagesWithTheirText() {
        // Marks the app as launched before, as every other test here does, while the second test
        // leaves this out.
        com.quamevik.countdown.TestSupport.launchedBefore();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navButton.performClick();
        home.navigationDialog.findViewById(R.id.help).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();

        HowToUseActivity activity = Robolectric.buildActivity(HowToUseActivity.class, help).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.help_delete_title), tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView page = pager.getChildAt(0).findViewById(R.id.help_text);
        assertEquals(activity.getString(R.string.help_add_text), page.getText().toString());
    }

    @Test
    public void onlyTheFirstLaunchOpensTheHelpByItself() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(HowToUseActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains every intent the second launch started. Implicit intents have no component, so an
        // empty name is compared for them.
        for (Intent started; (started = shadowOf(second).getNextStartedActivity()) != null; ) {
            assertNotEquals(HowToUseActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
    }
}
