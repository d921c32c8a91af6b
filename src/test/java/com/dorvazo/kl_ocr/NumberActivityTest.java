/*
 * Robolectric tests of the record screen: each test stores a record through TestRecords or
 * DBUtils, opens NumberActivity (or a subclass) with the record's id in the "id" extra, and drives
 * the screen by clicks. Results are read back from views, the clipboard, toasts, started intents
 * or the database. The helpers share the activity field, which open sets, so open must run before
 * rows, row, thumbnail, clipboard or savedLines, and these always read the screen opened last.
 * Stored content is JSON two levels deep: a list of SaveContentItem, one per image, each holding
 * its lines as a JSON list of OcrItem.
 */
package com.dorvazo.kl_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvazo.kl_ocr.activity.BankCardActivity;
import com.dorvazo.kl_ocr.activity.IdCardActivity;
import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.activity.NumberActivity;
import com.dorvazo.kl_ocr.activity.ResultActivity;
import com.dorvazo.kl_ocr.model.OcrItem;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {

    /**
     * Set by open and read by every helper; a second open replaces it, so later lookups see only
     * the newest screen.
     */
    private NumberActivity activity;

    private NumberActivity open(Class<? extends NumberActivity> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test looks at them.
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        return activity;
    }

    /** Opens a record of three images and returns its id. */
    private String openThreeImages() {
        // Three images with two, one and three lines; the unequal counts let a test tell from the
        // row count which image is shown.
        String id = TestRecords.save("1005", "three", new String[]{"a1", "a2"}, new String[]{"b1"},
                new String[]{"c1", "c2", "c3"});
        open(NumberActivity.class, id);
        return id;
    }

    private LinearLayout rows() {
        return activity.findViewById(R.id.number_content);
    }

    private EditText row(int i) {
        // Each row is a LinearLayout whose first child is the editable line and whose second child
        // is the copy button clicked in copiesOneLineOrAll.
        return (EditText) ((LinearLayout) rows().getChildAt(i)).getChildAt(0);
    }

    private View thumbnail(int i) {
        return ((LinearLayout) activity.findViewById(R.id.img_list)).getChildAt(i);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws a NullPointerException if nothing has been copied yet, so call it only after a
        // copy click.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private List<OcrItem> savedLines(String id, int image) {
        // Unwraps the stored JSON twice: the record's content gives one SaveContentItem per image,
        // and the item at index image gives that image's lines; for example savedLines(id,
        // 2).get(2) is the third line of the third image.
        SaveDbData record = DBUtils.getById(activity, id);
        List<SaveContentItem> items = GsonUtil.stringToList(record.getContent(), SaveContentItem.class);
        return GsonUtil.stringToList(items.get(image).getContent(), OcrItem.class);
    }

    /** The title and one row per line of the first image; the strip only for more than one image. */
    @Test
    public void showsTitleAndTheFirstImagesLines() {
        open(NumberActivity.class, TestRecords.save("1005", "one", new String[]{"123", "456"}));
        assertEquals("one", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, rows().getChildCount());
        assertEquals("456", row(1).getText().toString());
        // With a single image the thumbnail strip stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.img_list_content).getVisibility());

        // Reopening replaces activity, so the checks below see the three-image record, whose first
        // image has two lines.
        openThreeImages();
        assertEquals(2, rows().getChildCount());
        assertEquals("a1", row(0).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_list_content).getVisibility());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.img_list)).getChildCount());
    }

    /** An image with no content shows no rows, also after switching away and back. */
    @Test
    public void imageWithoutContentShowsNoRows() {
        // The first item's content is null, so that image has no lines to show; the second holds
        // one line as raw JSON.
        List<SaveContentItem> items = Arrays.asList(
                new SaveContentItem("empty", TestRecords.fixture("digits.png"), null),
                new SaveContentItem("lines", TestRecords.fixture("words.png"), "[{\"words\":\"b1\"}]"));
        open(NumberActivity.class, DBUtils.insert(RuntimeEnvironment.getApplication(),
                new SaveDbData(null, "1005", "t", TestRecords.DATE, GsonUtil.beanToString(items))));
        // Zero rows while the strip is visible shows that the empty image is the selected one, not
        // that nothing loaded.
        assertEquals(0, rows().getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_list_content).getVisibility());
        thumbnail(1).performClick();
        assertEquals("b1", row(0).getText().toString());
        thumbnail(0).performClick();
        assertEquals(0, rows().getChildCount());
    }

    /** A row's 复制 copies its line; but_copy_layout copies all lines, each ending in CRLF. */
    @Test
    public void copiesOneLineOrAll() {
        open(NumberActivity.class, TestRecords.save("1005", "t", new String[]{"12", "34"}));
        // The text is edited before copying, so the check proves the copy reads the EditText and
        // not the stored line.
        row(1).setText("34 edited");
        ((LinearLayout) rows().getChildAt(1)).getChildAt(1).performClick();
        assertEquals("34 edited", clipboard());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.but_copy_layout).performClick();
        // Every line is followed by CRLF, the last one included: two lines give 12\r\n34
        // edited\r\n.
        assertEquals("12\r\n34 edited\r\n", clipboard());
    }

    /** but_export_layout shares all lines as text/plain through a chooser titled 导出. */
    @Test
    public void exportSharesAllLines() {
        open(NumberActivity.class, TestRecords.save("1005", "t", new String[]{"12", "34"}));
        activity.findViewById(R.id.but_export_layout).performClick();
        // Export starts a chooser that wraps the share intent, so the text is read from the inner
        // intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("导出", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("12\r\n34\r\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The save button writes the title and the edited lines. */
    @Test
    public void saveWritesTitleAndEditedLines() {
        String id = TestRecords.save("1005", "old", new String[]{"12", "34"});
        open(NumberActivity.class, id);
        ((EditText) activity.findViewById(R.id.title)).setText("new");
        row(0).setText("12 edited");
        activity.findViewById(R.id.save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new", DBUtils.getById(activity, id).getTitle());
        // Both lines are read back, so the save must keep the unedited second line as well as the
        // edited first.
        assertEquals("12 edited", savedLines(id, 0).get(0).getWords());
        assertEquals("34", savedLines(id, 0).get(1).getWords());
    }

    /** A thumbnail tap switches image, bar and rows, keeping the edits that save then writes. */
    @Test
    public void thumbnailSwitchKeepsEditsForSave() {
        String id = openThreeImages();
        // Kept to check below that the thumbnail tap shows a different drawable.
        Object firstImage = ((ImageView) activity.findViewById(R.id.bdImg)).getDrawable();
        row(0).setText("a1 edited");

        thumbnail(2).performClick();
        assertEquals(3, rows().getChildCount());
        assertEquals("c1", row(0).getText().toString());
        // A thumbnail's child count marks the selection: the tapped one has two children, the
        // others one.
        assertEquals(1, ((LinearLayout) thumbnail(0)).getChildCount());
        assertEquals(2, ((LinearLayout) thumbnail(2)).getChildCount());
        assertTrue(firstImage != ((ImageView) activity.findViewById(R.id.bdImg)).getDrawable());
        row(2).setText("c3 edited");

        thumbnail(0).performClick();
        // The edit made before switching away is still there on return, so switching must keep the
        // rows of the image being left.
        assertEquals("a1 edited", row(0).getText().toString());
        activity.findViewById(R.id.save).performClick();
        assertEquals("a1 edited", savedLines(id, 0).get(0).getWords());
        // Both edits reach the database in one save, though the third image was no longer on
        // screen.
        assertEquals("c3 edited", savedLines(id, 2).get(2).getWords());
    }

    /** but_bd_layout shows the compare panel with move_in, blue and ic_bidui_act, and hides it again. */
    @Test
    public void compareButtonTogglesThePanel() {
        open(NumberActivity.class, TestRecords.save("1005", "t", new String[]{"12"}));
        View panel = activity.findViewById(R.id.bdContent);
        TextView text = activity.findViewById(R.id.bd_txt);
        ImageView icon = activity.findViewById(R.id.bd_img);
        assertNotNull(((ImageView) activity.findViewById(R.id.bdImg)).getDrawable());

        activity.findViewById(R.id.but_bd_layout).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A non-null animation shows the panel was animated in; no particular animation is
        // checked.
        assertNotNull(panel.getAnimation());
        assertEquals(Color.parseColor("#38b6ff"), text.getCurrentTextColor());
        // The shadow of a drawable reports the resource it was created from, so the icon is
        // checked by resource id rather than by pixels.
        assertEquals(R.drawable.ic_bidui_act, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.but_bd_layout).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(R.drawable.ic_bidui, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** but_gono_layout opens the picker for 1005 on MainActivity and closes; ivNavigateBefore closes. */
    @Test
    public void continueAndBackCloseTheScreen() throws Exception {
        // MainActivity must exist before continue is clicked, since the picker is started from it
        // and its shadow records the request.
        MainActivity main = TestRecords.startWithPermission();
        String id = TestRecords.save("1005", "t", new String[]{"12"});
        // Resets the picker's double-click guard; without it a click soon after an earlier picker
        // call would be dropped and no request recorded.
        TestRecords.forgetLastPickerCall();
        open(NumberActivity.class, id).findViewById(R.id.but_gono_layout).performClick();
        // The request code equals the record's type, 1005.
        assertEquals(1005, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertTrue(activity.isFinishing());

        open(NumberActivity.class, id).findViewById(R.id.ivNavigateBefore).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The screens of the other types show the record named by "id". */
    @Test
    public void otherTypeScreensShowTheRecord() {
        Class<?>[] screens = {ResultActivity.class, IdCardActivity.class, BankCardActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Types 1002, 1003 and 1004 go with ResultActivity, IdCardActivity and
            // BankCardActivity in that order, each record with its own title and one line.
            String id = TestRecords.save(String.valueOf(1002 + i), "type " + i, new String[]{"line " + i});
            // asSubclass throws ClassCastException if a screen does not extend NumberActivity, so
            // the loop also checks that inheritance.
            open(screens[i].asSubclass(NumberActivity.class), id);
            assertEquals("type " + i, ((EditText) activity.findViewById(R.id.title)).getText().toString());
            assertEquals("line " + i, row(0).getText().toString());
        }
    }
}
