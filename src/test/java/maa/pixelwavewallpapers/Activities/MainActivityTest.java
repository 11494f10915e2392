/*
 * Drives the main screen through its navigation drawer, its permission requests and its start-up
 * dialogs. start builds the activity with or without the storage grant, and select fires a drawer
 * entry, then idles the main looper so posted fragment changes are committed. title, shown and
 * started read the toolbar text, the visible fragment and the next started intent. The tests cover
 * the first screen and its font, every drawer entry, the storage request codes, back handling, and
 * the GDPR and rate dialogs together with their stored flags.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.wallpaper.ui.ArtistsFragment;
import app.wallpaper.ui.GifListFragment;
import app.wallpaper.ui.LiveListFragment;
import app.wallpaper.ui.NatureFragment;
import app.wallpaper.ui.QuotesFragment;
import app.wallpaper.ui.WallpaperListFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import fragments.AnimeFragment;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import fragments.YourArtFragment;

import java.time.Duration;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.SquareWave.PixelWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(boolean storageGranted) {
        // The grant is given before the activity is built, so it is already in place during
        // creation.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void select(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // Idling runs the work posted by the menu action, so the new fragment and toolbar are in
        // place before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Explicit intents report their class name, while implicit ones report their action and
        // data as "action data".
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void itStartsOnRecentInTheArcadeFontWithTheBannerPlaceholderAndAsksForConsent() throws Exception {
        MainActivity main = start(false);
        // The title includes a leading space.
        assertEquals(" RECENT", title(main));
        assertTrue(shown(main) instanceof WallpaperListFragment);
        TextView placeholder = main.findViewById(R.id.bannerPlaceHolder);
        // The banner placeholder becomes visible only after posted work runs, so the looper is
        // idled until it does.
        MainLooper.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        // a text the screen gives no font gets Calligraphy's default, set up by MyApplication
        assertSame(TypefaceUtils.load(main.getAssets(), "fonts/ARCADECLASSIC.TTF"), placeholder.getTypeface());
        // After start, the consent status reads NOT_REQUIRED.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(main).getConsentStatus());
    }

    @Test
    public void eachDrawerScreenOpensWithItsIconAndTitle() {
        MainActivity main = start(true);
        // Each row pairs a drawer id with the fragment it shows and the mipmap icon the toolbar
        // should display.
        Object[][] screens = {
                {R.id.Fragment_Anime, AnimeFragment.class, R.mipmap.anime},
                {R.id.Fragment_Nature, NatureFragment.class, R.mipmap.nature},
                {R.id.Fragment_Artists, ArtistsFragment.class, R.mipmap.artists},
                {R.id.Fragment_Quotes, QuotesFragment.class, R.mipmap.quotes},
                {R.id.Fragment_GIfs, GifListFragment.class, R.mipmap.gifs},
                {R.id.Fragment_YourArt, YourArtFragment.class, R.mipmap.yourart},
                {R.id.Fragment_Live, LiveListFragment.class, R.mipmap.live},
                {R.id.Fragment_Recent, WallpaperListFragment.class, R.mipmap.recent}};
        for (Object[] screen : screens) {
            select(main, (int) screen[0]);
            assertEquals(screen[1], shown(main).getClass());
            // The shadow records which resource the toolbar drawable was built from, so the icon
            // check compares resource ids.
            assertEquals((int) screen[2], shadowOf(((android.widget.ImageView) main.findViewById(R.id.toolbaricon)).getDrawable()).getCreatedFromResId());
            assertFalse(title(main).trim().isEmpty());
        }
        // Selecting an entry leaves the drawer closed.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerEntriesOpenTheOtherScreensAndApps() {
        MainActivity main = start(true);
        // These entries start another activity instead of swapping the fragment.
        select(main, R.id.Fragment_wallautochanger);
        assertEquals(WallpaperAutoChanger.class.getName(), started(main));
        select(main, R.id.aboutus);
        assertEquals(AboutUs.class.getName(), started(main));
        select(main, R.id.pro);
        assertEquals(ProActivity.class.getName(), started(main));
        select(main, R.id.Fragment_Editor);
        assertEquals(Editor_Page.class.getName(), started(main));
        select(main, R.id.Fragment_Fav);
        assertEquals(FavoriteActivity.class.getName(), started(main));
        select(main, R.id.Fragment_Sleeper);
        assertEquals(Pixel_Sleeper.class.getName(), started(main));
        select(main, R.id.Fragment_QuotesMaker);
        assertEquals(QuotesMaker.class.getName(), started(main));

        // The wave entry opens the live wallpaper picker preset to PixelWallpaperService.
        select(main, R.id.Fragment_wave);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(main, PixelWallpaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        select(main, R.id.feedback);
        // Feedback starts a chooser wrapping a mail intent whose address is then checked.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        // Rating opens the app's own store page through a VIEW intent, and the last entry opens
        // another app's page.
        select(main, R.id.Fragment_Rate);
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=maa.pixelwavewallpapers", started(main));
        select(main, R.id.anywalls);
        assertTrue(started(main).endsWith("id=maa.retrowave_vaporwave_wallpapers"));
    }

    @Test
    public void withoutStorageTheAutoChangerAndLiveAskForItAndAGrantOpensTheChanger() {
        MainActivity main = start(false);
        // Without storage permission, Live asks with request code 2 and the screen stays on the
        // recent list.
        select(main, R.id.Fragment_Live);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(shown(main) instanceof WallpaperListFragment);
        select(main, R.id.Fragment_wallautochanger);
        // The auto changer asks with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Cleared so that only an activity started by the permission result can be seen.
        shadowOf(main).clearNextStartedActivities();
        // A denial starts nothing, while the same code with a grant starts the auto changer.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WallpaperAutoChanger.class.getName(), started(main));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity main = start(false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open closes the drawer and does not finish the activity.
        main.onBackPressed();
        // the closing slide advances with each drawn frame; the host draws none, so frames are stepped here
        for (int frame = 0; frame < 60; frame++) {
            // Sixty steps of 16 ms cover about a second of the closing animation.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theGdprDialogLinksThePolicyAndItsAgreementIsStored() {
        MainActivity main = start(false);
        Dialog gdpr = ShadowDialog.getLatestDialog();
        TextView policy = gdpr.findViewById(R.id.textgdpr);
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        // Characters 87 to 100 of the notice form the clickable "privacy policy" text, and its
        // first span opens the policy page.
        assertEquals("privacy policy", policy.getText().subSequence(87, 101).toString());
        links[0].onClick(policy);
        assertEquals("http://developer.example/privacypolicy.html", shadowOf(main).getNextStartedActivity().getDataString());

        gdpr.findViewById(R.id.agree).performClick();
        assertFalse(gdpr.isShowing());
        // The agreement is stored as false under key_namegdpr, with true read back as the default.
        assertFalse(main.getSharedPreferences("MyPrefforgdpr", Context.MODE_PRIVATE).getBoolean("key_namegdpr", true));
        // the next start shows no agreement
        ShadowDialog.reset();
        start(false);
        // With the flag stored, a second activity shows no GDPR dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRateDialogComesAfterAMinuteAndNotNowStoresItsFlag() {
        MainActivity main = start(false);
        // The GDPR dialog is agreed to first, so the next latest dialog is the rate one.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Idling past 60 seconds runs the delayed rate prompt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.notnow));
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.notnow).performClick();
        // Not now stores false under key_namerate, with true read back as the default.
        assertFalse(main.getSharedPreferences("MyPrefforrate", Context.MODE_PRIVATE).getBoolean("key_namerate", true));
    }
}
