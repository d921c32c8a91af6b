package com.dorvazo.kl_ocr;

import android.Manifest;
import android.app.Application;

import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.model.OcrItem;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.utils.GsonUtil;
import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Records stored as recognition stores them, and the start with the storage permission granted.
 */
class TestRecords {

    static final String DATE = "2026-12-18 10:00";

    /**
     * Saves a record of type with one image per lines array (digits.png and words.png in turn) and
     * returns its id.
     */
    static String save(String type, String title, String[]... linesPerImage) {
        List<SaveContentItem> items = new ArrayList<>();
        for (int i = 0; i < linesPerImage.length; i++) {
            List<OcrItem> lines = new ArrayList<>();
            for (String words : linesPerImage[i]) {
                OcrItem line = new OcrItem();
                line.setWords(words);
                lines.add(line);
            }
            items.add(new SaveContentItem("item" + i, fixture(i % 2 == 0 ? "digits.png" : "words.png"),
                    GsonUtil.beanToString(lines)));
        }
        return DBUtils.insert(RuntimeEnvironment.getApplication(),
                new SaveDbData(null, type, title, DATE, GsonUtil.beanToString(items)));
    }

    static String fixture(String name) {
        return new File(TestRecords.class.getResource("/" + name).getFile()).getPath();
    }

    /**
     * The picker drops a call that comes within 800 ms of the one before: a test's clicks are not
     * double clicks.
     */
    static void forgetLastPickerCall() throws ReflectiveOperationException {
        Field lastClickTime = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
    }

    static MainActivity startWithPermission() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
