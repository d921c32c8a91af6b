/*
 * Hosts the two main screens in one container and turns picked images into saved records. The
 * bottom bar swaps HomeFragment and FlowFragment; sqxx asks for the storage permission and hasP
 * tracks it. A picker result with request code 1001 to 1005 reaches onActivityResult, which hands
 * the images to a background thread: recognise posts each file to the OCR service through ocr,
 * stores all results as one record through DBUtils, and back on the main thread opens that type's
 * screen from SCREENS with the new id.
 */
package com.dorvazo.kl_ocr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dorvazo.kl_ocr.R;
import com.dorvazo.kl_ocr.model.OcrItem;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.ui.flow.FlowFragment;
import com.dorvazo.kl_ocr.ui.home.HomeFragment;
import com.dorvazo.kl_ocr.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

/**
 * The start: the home screen and the saved list, switched from the bar at the bottom. The
 * pickers that HomeFragment and NumberActivity open report here; the picked images are recognised
 * through the OCR service and saved as one record, whose screen then opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate; sqxx asks through it, so onCreate must have run
     * first.
     */
    public static MainActivity activity;
    /**
     * Whether the storage permission that the picker needs is granted.
     */
    public static boolean hasP;

    /**
     * hasP is true only when both of these are granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The screen of each record type, indexed by request code - 1001, as FlowFragment opens them.
     */
    private static final Class<?>[] SCREENS = {ResultActivity.class, ResultActivity.class,
            IdCardActivity.class, BankCardActivity.class, NumberActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        hasP = granted();
        findViewById(R.id.nav_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new HomeFragment());
            }
        });
        findViewById(R.id.nav_flow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new FlowFragment());
            }
        });
        // After a recreation the fragment manager brings back the shown fragment itself, so only a
        // first start puts the home screen in.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    /**
     * Replaces whatever fragment the container holds, without a back stack entry.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private boolean granted() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the user for the storage permission; hasP follows the answer.
     */
    public static void sqxx() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the real state rather than grantResults, so any request code gives the same
        // hasP.
        hasP = granted();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any request code outside the five record types stop here.
        if (resultCode != RESULT_OK || requestCode < 1001 || requestCode > 1005) {
            return;
        }
        // Read on the main thread, before the work moves to a background thread.
        final List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
        // Network and database work run off the main thread, where Android forbids network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recognise(requestCode, images);
            }
        }).start();
    }

    /**
     * Runs off the main thread: each image becomes one item of a new record of the request code's
     * type, then that record's screen opens. Nothing is saved when an image fails.
     */
    private void recognise(final int requestCode, List<LocalMedia> images) {
        try {
            List<SaveContentItem> items = new ArrayList<>();
            for (LocalMedia image : images) {
                // A cropped image is recognised from its cropped file, any other from its real
                // path.
                String path = image.isCut() ? image.getCutPath() : image.getRealPath();
                items.add(new SaveContentItem(UUID.randomUUID().toString(), path, GsonUtil.beanToString(ocr(path))));
            }
            // The type's index, requestCode - 1001, picks both the title here and the screen in
            // SCREENS: 1003 gives index 2, IdCardActivity.
            String title = getResources().getStringArray(R.array.ocr_types)[requestCode - 1001];
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            // The null id lets DBUtils assign one; the returned id is what the record's screen
            // loads.
            final String id = DBUtils.insert(this, new SaveDbData(null, String.valueOf(requestCode), title, date,
                    GsonUtil.beanToString(items)));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, SCREENS[requestCode - 1001]).putExtra("id", id));
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "识别失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Posts the image file to the OCR service and returns its words_result lines.
     */
    private List<OcrItem> ocr(String path) throws IOException {
        // One request per image; the service address comes from the ocr_url string resource.
        HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.ocr_url)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // Both streams close before the response is read, which ends the request body.
        try (InputStream in = new FileInputStream(path); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        int code = connection.getResponseCode();
        // A non-200 answer is read from the error stream so its JSON body can still supply
        // error_msg.
        InputStream body = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes Scanner return the whole body as one token; a body that is not a
        // JSON object throws, which recognise reports as a failure.
        JsonObject answer = JsonParser.parseString(new Scanner(body, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        // A 200 answer without words_result fails too; the message is the service's error_msg, or
        // for example HTTP 500 when none is given.
        if (code != HttpURLConnection.HTTP_OK || !answer.has("words_result")) {
            throw new IOException(answer.has("error_msg") ? answer.get("error_msg").getAsString() : "HTTP " + code);
        }
        // The words_result array is written back to JSON text and read as a list of OcrItem.
        return GsonUtil.stringToList(answer.get("words_result").toString(), OcrItem.class);
    }
}
