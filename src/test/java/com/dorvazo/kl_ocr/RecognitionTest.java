/*
 * End-to-end tests of recognition started from MainActivity. Before each test the main screen
 * starts with storage permission and the local OCR server binds the port of R.string.ocr_url, so
 * the app's requests reach it; after each test the server is stopped. pick clicks the 数字识别 button,
 * answers the picker with the given images, then runs the main looper until an activity starts or
 * a toast appears. The tests then read the stored record through DBUtils and GsonUtil.
 */
package com.dorvazo.kl_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.activity.NumberActivity;
import com.dorvazo.kl_ocr.model.OcrItem;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.utils.GsonUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ocr.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private HttpServer ocrService;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = TestRecords.startWithPermission();
        // Only the port is taken from the configured URL; the server binds 127.0.0.1.
        ocrService = OcrServer.start(Uri.parse(activity.getString(R.string.ocr_url)).getPort());
    }

    @After
    public void stop() {
        // Stopped after each test, since the next test's start binds the same port again.
        ocrService.stop(0);
    }

    /** Picks images under 数字识别 and waits for what recognition does with them. */
    private Intent pick(LocalMedia... images) throws Exception {
        TestRecords.forgetLastPickerCall();
        activity.findViewById(R.id.szsb).performClick();
        // Gives the click's queued work 50 ms of looper time before the picker intent is looked
        // for.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // putIntentResult packs the images the way the picker returns them, so the app reads them
        // as a real selection.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(images))));
        // Up to 600 rounds of 100 ms, about a minute, because recognition waits on a real HTTP
        // server; a toast ends the wait, as on failure, and the method then returns null.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static LocalMedia image(String path, boolean cropped) {
        LocalMedia image = new LocalMedia();
        // A cropped image gets a real path that does not exist, so recognising it only works if
        // the app reads the crop path for cropped images.
        image.setRealPath(cropped ? "/nowhere.png" : path);
        image.setCut(cropped);
        image.setCutPath(path);
        return image;
    }

    /** Two picked images become one record of type 1005 holding their lines, and NumberActivity opens on it. */
    @Test
    public void pickedImagesBecomeOneRecord() throws Exception {
        Intent screen = pick(image(TestRecords.fixture("digits.png"), false),
                image(TestRecords.fixture("words.png"), true));

        assertEquals(NumberActivity.class.getName(), screen.getComponent().getClassName());
        SaveDbData record = DBUtils.getById(activity, screen.getStringExtra("id"));
        assertEquals("1005", record.getType());
        assertEquals("数字识别", record.getTitle());
        List<SaveContentItem> items = GsonUtil.stringToList(record.getContent(), SaveContentItem.class);
        assertEquals(2, items.size());
        assertEquals(TestRecords.fixture("words.png"), items.get(1).getPath());
        // These lines come from tesseract reading the fixtures, so they depend on the fixture
        // images.
        assertEquals("12345 67890", GsonUtil.stringToList(items.get(0).getContent(), OcrItem.class).get(0).getWords());
        assertEquals("HELLO OCR", GsonUtil.stringToList(items.get(1).getContent(), OcrItem.class).get(0).getWords());

        // Builds the screen from the very intent recognition started, to check it shows the first
        // image's first line.
        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, screen).setup().get();
        LinearLayout row = (LinearLayout) ((LinearLayout) number.findViewById(R.id.number_content)).getChildAt(0);
        assertEquals("12345 67890", ((EditText) row.getChildAt(0)).getText().toString());
    }

    /** When the service answers an error, the user is told and nothing is saved. */
    @Test
    public void serviceErrorSavesNothing() throws Exception {
        File notAnImage = File.createTempFile("not", ".png");
        Files.write(notAnImage.toPath(), "not an image".getBytes());

        // The server answers 500 when tesseract can't read the file, so pick ends on the toast and
        // returns null.
        assertEquals(null, pick(image(notAnImage.getPath(), false)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("识别失败"));
        // An empty list from DBUtils shows no record was written.
        assertTrue(DBUtils.list(activity, 1, 10).isEmpty());
    }
}
