/*
 * Builds MainActivity through the full Robolectric lifecycle and checks the state it opens in: the
 * main ImageView showing the pixels of the static mainIMG, a start image 160 pixels wide, three
 * tabs each with an icon, gallery and save entries in the toolbar menu, the RenderScript switch on
 * in the drawer, and an information text beginning with the start image's dimensions.
 */
package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnTheStartImageWithTabsMenuAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ImageView mainIV = activity.findViewById(R.id.mainIV);
        // sameAs compares pixels, so the drawable may hold a copy of the start bitmap rather than
        // the same instance.
        assertTrue(((BitmapDrawable) mainIV.getDrawable()).getBitmap().sameAs(MainActivity.mainIMG.getBmp()));
        assertEquals(160, MainActivity.mainIMG.getBmp().getWidth());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++)
            assertNotNull(tabs.getTabAt(i).getIcon());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_gallerySelection));
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_save));
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        assertTrue(((SwitchCompat) drawer.getMenu().findItem(R.id.dmenu_rs).getActionView()).isChecked());

        TextView info = activity.findViewById(R.id.informationTV);
        assertTrue(info.getText().toString().startsWith("Dimension : (160, 120)"));
    }
}
