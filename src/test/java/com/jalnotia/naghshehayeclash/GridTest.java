/*
 * Drives the launcher grid the way a user would. It checks that every map asset shows in three
 * square columns and that each cell's star toggles that image in the saved fav preference across a
 * second launch. It also checks that a cell tap starts the full-image page with the list and the
 * tapped position.
 */
package com.jalnotia.naghshehayeclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class GridTest extends AppTest {

    @Test
    public void showsEveryShippedImageInThreeSquareColumns() throws Exception {
        RecyclerView grid = grid(launch().get());
        List<String> shipped = Arrays.asList(grid.getContext().getAssets().list("maps"));
        // Four maps make two rows: three cells, then one.
        assertEquals(4, shipped.size());
        assertEquals(shipped.size(), grid.getChildCount());

        // The side is a third of the screen width. For example, at 1080 px each cell is 360 px, so
        // the fourth cell (i = 3) has left 0 and top 360.
        int side = grid.getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            assertEquals(side, cell.getWidth());
            assertEquals(side, cell.getHeight());
            assertEquals(i % 3, cell.getLeft() / side);
            assertEquals(side * (i / 3), cell.getTop());
            assertNotNull(((ImageView) cell.findViewById(R.id.iv)).getDrawable());
            // A star's tag records its colour: gray means not a favourite, yellow means a
            // favourite.
            assertEquals("gray", cell.findViewById(R.id.fav).getTag());
        }
    }

    @Test
    public void starTogglesTheImageInTheFavListAcrossRestarts() throws Exception {
        ActivityController<MainActivity> first = launch();
        View star = grid(first.get()).getChildAt(1).findViewById(R.id.fav);
        star.performClick();
        // The preference holds a JSON array of the full file URLs, so the second cell stores
        // map2.png's URL.
        assertEquals("[\"" + PREFIX + "maps/map2.png\"]", AppContext.prefs.getString("fav", null));
        assertEquals("yellow", star.getTag());
        first.pause().stop().destroy();

        // A new launch after destroy must still show the star as set.
        star = grid(launch().get()).getChildAt(1).findViewById(R.id.fav);
        assertEquals("yellow", star.getTag());
        star.performClick();
        // A second tap removes the entry, leaving an empty JSON array rather than no value.
        assertEquals("[]", AppContext.prefs.getString("fav", null));
        assertEquals("gray", star.getTag());
    }

    @Test
    public void cellTapOpensFullImageWithTheListAndPosition() throws Exception {
        Intent started = tapCell(launch().get(), 2);
        assertEquals(FullImageActivity.class.getName(), started.getComponent().getClassName());
        // The tapped index travels as the position extra; -1 would mean it is missing.
        assertEquals(2, started.getIntExtra("position", -1));
        List<String> images = started.getStringArrayListExtra("images");
        assertEquals(4, images.size());
        // Index 2 is the third cell, map3.png.
        assertEquals(PREFIX + "maps/map3.png", images.get(2));
    }
}
