/*
 * Checks the saved list through FlowFragment inside a running MainActivity: rows for records saved
 * beforehand, the screen a row tap opens and the del button. Records come from TestRecords and
 * from the database through DBUtils, and each check opens the list afresh through openList.
 */
package com.dorvazo.kl_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvazo.kl_ocr.activity.BankCardActivity;
import com.dorvazo.kl_ocr.activity.IdCardActivity;
import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.activity.NumberActivity;
import com.dorvazo.kl_ocr.activity.ResultActivity;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlowFragmentTest {

    private MainActivity activity;

    /** Opens the saved list from the start's bar and lays its rows out. */
    private RecyclerView openList() {
        activity = TestRecords.startWithPermission();
        activity.findViewById(R.id.nav_flow).performClick();
        // Runs the posted fragment transaction so the list exists.
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A manual measure and layout makes the RecyclerView create its row views, so getChildAt
        // returns them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Each saved record is a row with its title, its date and image count, and a del button. */
    @Test
    public void listsSavedRecordsNewestFirst() {
        TestRecords.save("1005", "one image", new String[]{"1"});
        // Saved second, so it gets the higher id and the first row.
        TestRecords.save("1001", "three images", new String[]{"1"}, new String[]{"2"}, new String[]{"3"});

        RecyclerView list = openList();
        assertEquals(2, list.getChildCount());
        assertEquals("three images", text(list, 0, R.id.title1));
        // The remark is the date followed by the number of images in the record.
        assertEquals(TestRecords.DATE + " 识别3张图片", text(list, 0, R.id.txtRemark));
        assertEquals("删除", text(list, 0, R.id.del));
        assertEquals(TestRecords.DATE + " 识别1张图片", text(list, 1, R.id.txtRemark));
    }

    /** A row tap opens the screen of the record's type with its id. */
    @Test
    public void rowTapOpensTheScreenOfItsType() {
        // The expected screen per type 1001 to 1005, in the same order as MainActivity's SCREENS.
        Class<?>[] screens = {ResultActivity.class, ResultActivity.class, IdCardActivity.class,
                BankCardActivity.class, NumberActivity.class};
        String[] ids = new String[5];
        for (int type = 0; type < 5; type++) {
            ids[type] = TestRecords.save(String.valueOf(1001 + type), "record", new String[]{"1"});
        }

        RecyclerView list = openList();
        for (int type = 0; type < 5; type++) {
            // Newest first puts type index 0, saved first, in the last row, 4.
            list.getChildAt(4 - type).performClick();
            // Pops the screen this tap started.
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[type].getName(), screen.getComponent().getClassName());
            assertEquals(ids[type], screen.getStringExtra("id"));
        }
    }

    /** A row's del button deletes its record, and the list reloads without it. */
    @Test
    public void delDeletesTheRecordAndReloads() {
        String kept = TestRecords.save("1005", "kept", new String[]{"1"});
        String deleted = TestRecords.save("1005", "deleted", new String[]{"1"});

        RecyclerView list = openList();
        list.getChildAt(0).findViewById(R.id.del).performClick();
        assertNull(DBUtils.getById(activity, deleted));
        // The database change is immediate; the list reload follows on the main looper.
        assertEquals(kept, DBUtils.list(activity, 1, 10).get(0).getId());
        // Advancing the looper runs the reload; a fresh layout then shows the remaining row.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.layout(0, 0, 480, 1600);
        assertEquals(1, list.getChildCount());
        assertEquals("kept", text(list, 0, R.id.title1));

        // A record with null content must still be listed, with only its date as remark, and be
        // deletable.
        String broken = DBUtils.insert(activity, new SaveDbData(null, "1005", "broken", TestRecords.DATE, null));
        list = openList();
        assertEquals("broken", text(list, 0, R.id.title1));
        assertEquals(TestRecords.DATE, text(list, 0, R.id.txtRemark));
        list.getChildAt(0).findViewById(R.id.del).performClick();
        assertNull(DBUtils.getById(activity, broken));
        // Deleting the broken record leaves the other one in place.
        assertEquals(kept, DBUtils.getById(activity, kept).getId());
    }
}
