/*
 * Checks the full-image page reached from the grid. It covers which image and star show on opening
 * and after turns, and favourites shared with the grid. It also covers saving with and without the
 * storage permission, setting the wallpaper, sharing through the app's provider, controls that
 * slide away, closing the page, and how often ads are logged. Each map is expected to have its own
 * colour in COLOURS, so one pixel of the shown bitmap tells which image is on screen. Ads are
 * counted as log entries under the tag Ad.
 */
package com.jalnotia.naghshehayeclash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PageTest extends AppTest {

    /**
     * Expected colours of map1.png to map4.png, indexed by pager position.
     */
    static final int[] COLOURS = {Color.rgb(198, 40, 40), Color.rgb(46, 125, 50),
            Color.rgb(21, 101, 192), Color.rgb(239, 108, 0)};

    static ViewPager pager(FullImageActivity page) {
        return page.findViewById(R.id.vp);
    }

    /** The page image on screen, once Picasso has loaded it. */
    static ImageView shown(FullImageActivity page) throws InterruptedException {
        ViewPager pager = pager(page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView view = (ImageView) pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            // For example, with 1080 px pages, page 2 starts at 2160 while the pager is scrolled
            // to 2160.
            if (view.getLeft() == pager.getScrollX()) {
                waitFor(view);
                return view;
            }
        }
        throw new AssertionError("no page on screen");
    }

    static int colourOf(ImageView view) {
        // One pixel near the corner is enough to tell the four images apart.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    static void tap(FullImageActivity page, String word) {
        ArrayList<View> found = new ArrayList<View>();
        // Views whose text contains the word are matched and the first is clicked, so the word
        // must pick out the intended view.
        page.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static File[] saved() {
        // listFiles gives null while the folder does not exist, which the permission test uses to
        // mean nothing was saved.
        return new File(Environment.getExternalStorageDirectory(), "saved_images").listFiles();
    }

    static void grantStorage() {
        // Without this grant, the page asks for the permission instead of saving, as
        // saveWithoutPermissionAsksAndSavesOnlyWhenGranted checks.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pagerOpensAtThePositionAndATurnMovesImageAndStar() throws Exception {
        MainActivity main = launch().get();
        // The third image is starred on the grid before the second is opened, so the page's star
        // must turn from gray to yellow when the pager moves to it.
        grid(main).getChildAt(2).findViewById(R.id.fav).performClick();
        FullImageActivity page = open(main, 1);
        assertEquals(1, pager(page).getCurrentItem());
        assertEquals(COLOURS[1], colourOf(shown(page)));
        // assetPath is the page's static record of the current image, relative to the assets root.
        assertEquals("maps/map2.png", FullImageActivity.assetPath);
        assertEquals("gray", page.fave.getTag());

        // false skips the smooth scroll; idling lets the page switch and the image load finish.
        pager(page).setCurrentItem(2, false);
        idle(100);
        assertEquals(COLOURS[2], colourOf(shown(page)));
        assertEquals("maps/map3.png", FullImageActivity.assetPath);
        assertEquals("yellow", page.fave.getTag());
    }

    @Test
    public void starOnThePageTogglesTheGridsFavList() throws Exception {
        ActivityController<MainActivity> main = launch();
        FullImageActivity page = open(main.get(), 3);
        page.fave.performClick();
        assertEquals("[\"" + PREFIX + "maps/map4.png\"]", AppContext.prefs.getString("fav", null));
        assertEquals("yellow", page.fave.getTag());

        // Restarting the grid runs onRestart, which rebinds the cells so the fourth star turns
        // yellow.
        main.pause().stop().restart().resume();
        idle(100);
        assertEquals("yellow", grid(main.get()).getChildAt(3).findViewById(R.id.fav).getTag());

        // The page keeps its own star, and a second tap empties the saved list.
        page.fave.performClick();
        assertEquals("[]", AppContext.prefs.getString("fav", null));
        assertEquals("gray", page.fave.getTag());
    }

    @Test
    public void saveWritesTheImageAtScreenSize() throws Exception {
        grantStorage();
        FullImageActivity page = open(launch().get(), 0);
        page.save.performClick();

        File[] files = saved();
        assertEquals(1, files.length);
        // The name must be Image-, then digits, then .jpg.
        assertTrue(files[0].getName().matches("Image-\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(files[0].getPath());
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        // The saved JPEG is expected at the display's size, whatever the asset's size.
        assertEquals(screen.widthPixels, jpeg.getWidth());
        assertEquals(screen.heightPixels, jpeg.getHeight());
        // The toast text is compared exactly as the app writes it.
        assertEquals("در گالری ذخیره شد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnlyWhenGranted() throws Exception {
        FullImageActivity page = open(launch().get(), 0);
        page.save.performClick();
        assertNull(saved());
        // The request is made under code 102, and the results below are delivered with the same
        // code.
        assertEquals(102, shadowOf(page).getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial leaves the folder missing; only the later grant performs the pending save.
        page.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(saved());
        page.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved().length);
    }

    @Test
    public void wallpaperIsSetAtScreenSizeButEveryThirdTapShowsAnAd() throws Exception {
        FullImageActivity page = open(launch().get(), 2);
        page.wallpaper.performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(page))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap must match the page's own width and height fields.
        assertEquals(page.width, wallpaper.getWidth());
        assertEquals(page.height, wallpaper.getHeight());
        assertEquals("این تصویر به عنوان پس زمینه گوشی انتخاب شد.", ShadowToast.getTextOfLatestToast());

        // Ad entries are counted from here on, because opening the page has already logged some.
        int ads = ShadowLog.getLogsForTag("Ad").size();
        page.wallpaper.performClick();
        page.wallpaper.performClick();
        // The first two taps each show a toast; the third shows none and logs one more ad instead.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(ads + 1, ShadowLog.getLogsForTag("Ad").size());
    }

    @Test
    public void aPageOfOneImageActsOnThatImageNotOnTheLastPageSeen() throws Exception {
        MainActivity main = launch().get();
        // Opening page 1 first sets assetPath to map2.png, so the one-image page must not act on
        // that leftover value.
        open(main, 1);
        ArrayList<String> one = new ArrayList<String>();
        one.add(PREFIX + "maps/map4.png");
        Intent intent = new Intent(main, FullImageActivity.class)
                .putStringArrayListExtra("images", one).putExtra("position", 0);
        FullImageActivity page = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        page.wallpaper.performClick();
        // COLOURS[3] is map4's colour, so the wallpaper came from the one-image list.
        assertEquals(COLOURS[3], shadowOf(WallpaperManager.getInstance(page))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
    }

    @Test
    public void controlsSlideOutByThemselvesAndOnTaps() throws Exception {
        FullImageActivity page = open(launch().get(), 0);
        idle(4000);
        // At 4 s the app bar is still fully in place.
        assertEquals(0f, page.appBarLayout.getTranslationY(), 0f);
        idle(2000);
        // By 6 s the bar has moved up by its own bottom edge, hiding it completely.
        assertEquals(-page.appBarLayout.getBottom(), page.appBarLayout.getTranslationY(), 0f);
        // save moves right by its left edge and wallpaper moves left by its right edge.
        assertEquals(page.save.getLeft(), page.save.getTranslationX(), 0f);
        assertEquals(-page.wallpaper.getRight(), page.wallpaper.getTranslationX(), 0f);

        // A tap on the image brings the controls back within a second, and the next tap hides them
        // again.
        shown(page).performClick();
        idle(1000);
        assertEquals(0f, page.appBarLayout.getTranslationY(), 0f);
        assertEquals(0f, page.save.getTranslationX(), 0f);
        shown(page).performClick();
        idle(1000);
        assertEquals(-page.appBarLayout.getBottom(), page.appBarLayout.getTranslationY(), 0f);
    }

    @Test
    public void backButtonAndHomeItemCloseThePage() throws Exception {
        MainActivity main = launch().get();
        FullImageActivity page = open(main, 0);
        // The tap hits the back button found by its text.
        tap(page, "بازگشت");
        assertTrue(page.isFinishing());

        page = open(main, 1);
        assertFalse(page.isFinishing());
        // The toolbar's home item finishes the page too.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareSendsTheShownImageThroughTheAppsOwnProvider() throws Exception {
        FullImageActivity page = open(launch().get(), 1);
        // Turning to pages 1 and 3 before each share checks that sharing follows the current page,
        // not the opening one.
        for (int position : new int[]{1, 3}) {
            pager(page).setCurrentItem(position, false);
            tap(page, "اشتراک گذاری");
            Intent chooser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page.getString(R.string.app_name)));

            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The authority is the package name, so ShareProvider serves the stream, and its bytes
            // must equal the asset's.
            assertEquals("com.jalnotia.naghshehayeclash", stream.getAuthority());
            // Position p shows map p + 1; for example, 3 gives maps/map4.png.
            String asset = "maps/map" + (position + 1) + ".png";
            try (InputStream shared = page.getContentResolver().openInputStream(stream);
                 InputStream original = page.getAssets().open(asset)) {
                assertArrayEquals(original.readAllBytes(), shared.readAllBytes());
            }
        }
    }

    @Test
    public void adsShowOnOpeningEverySeventhTurnEveryThirdSaveShareAndButton() throws Exception {
        grantStorage();
        FullImageActivity page = open(launch().get(), 0);
        // Opening the page logs two ads, and the first is a banner.
        assertEquals(2, ShadowLog.getLogsForTag("Ad").size());
        assertTrue(ShadowLog.getLogsForTag("Ad").get(0).msg.startsWith("banner"));

        for (int turn = 1; turn <= 7; turn++) {
            // Alternating between pages 1 and 0 makes each call a real turn; only the seventh turn
            // adds an ad.
            pager(page).setCurrentItem(turn % 2, false);
            assertEquals(turn < 7 ? 2 : 3, ShadowLog.getLogsForTag("Ad").size());
        }
        for (int save = 1; save <= 3; save++) {
            page.save.performClick();
            // Only the third save logs an ad, taking the count from 3 to 4.
            assertEquals(save < 3 ? 3 : 4, ShadowLog.getLogsForTag("Ad").size());
        }
        tap(page, "اشتراک گذاری");
        // The first share tap logs one ad.
        assertEquals(5, ShadowLog.getLogsForTag("Ad").size());
        tap(page, "تبلیغات");
        // The button tapped by its text then logs one more.
        assertEquals(6, ShadowLog.getLogsForTag("Ad").size());
    }
}
