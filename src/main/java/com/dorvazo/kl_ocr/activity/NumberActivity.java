/*
 * Shows one saved OCR record as editable text lines beside the scanned image it came from, and
 * writes edits back to the database. onCreate loads the record by the "id" extra, parses its JSON
 * content into page items, picks the first page, wires the views, and then builds the line rows
 * for that page. The row list, the thumbnail strip and the comparison image all follow the shared
 * currentItemId. Switching pages first writes the edited rows into the old page's in-memory
 * content, and only doSave persists the whole list together with the title. Touch handlers keep a
 * pan and pinch-zoom matrix over the comparison image.
 */
package com.dorvazo.kl_ocr.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_ocr.R;
import com.dorvazo.kl_ocr.model.OcrItem;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.other.GlideEngine;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.utils.DeviceUtils;
import com.dorvazo.kl_ocr.utils.GsonUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.List;

public class NumberActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * True while the comparison image panel is open; toggled by the compare button and read by
     * setButActivity to colour that button.
     */
    private boolean bd_is_show = false;
    private TextView bd_txt;
    private ImageView bd_img;
    private LinearLayout bdContent;
    private PhotoView bdImg;
    private LinearLayout but_gono_layout;
    private LinearLayout but_bd_layout;
    private LinearLayout but_copy_layout;
    private LinearLayout but_export_layout;
    private TextView save;
    private EditText title;
    private LinearLayout img_list;
    private LinearLayout number_content;
    /**
     * Bitmap shown in the comparison panel; center() maps its bounds through the matrix, so it
     * must be replaced whenever the shown page changes.
     */
    private Bitmap bdCurrentBitmap;
    /**
     * Live transform applied to the comparison image. savedMatrix holds the copy taken when a
     * gesture starts, and every move rebuilds matrix from it, so changes within one gesture do not
     * compound.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Touch point where a drag began; moves translate by the offset from here.
     */
    private PointF start = new PointF();
    /**
     * Midpoint between the two fingers when a pinch begins, used as the fixed point of the zoom.
     */
    private PointF mid = new PointF();

    private static final int NONE = 0;//初始状态
    private static final int DRAG = 1;//拖动
    private static final int ZOOM = 2;//缩放
    private int mode = NONE;
    /**
     * Finger spacing at the start of a pinch; later spacings are divided by it to get the zoom
     * factor.
     */
    private float oldDist;
    static final float MAX_SCALE = 4.0f;// 最大缩放级别
    /**
     * Lower bound on the X scale, enforced by CheckScale only while zooming.
     */
    float minScaleR = 0.1f;// 最小缩放比例
    private String dbId;
    private SaveDbData currentSaveDbData;
    /**
     * Pages of the record, parsed from its JSON content; each holds an id, an image path and its
     * own JSON list of OCR lines.
     */
    private List<SaveContentItem> currentItems;
    /**
     * Id of the page currently shown; set to the first page at start and changed only by a
     * thumbnail click.
     */
    private String currentItemId;
    private LinearLayout img_list_content;

    //样式实例
    private PictureWindowAnimationStyle mWindowAnimationStyle = new PictureWindowAnimationStyle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before setContentView so the layout inflates with it.
            super.onCreate(savedInstanceState);
            setTheme(R.style.MyEditText);
            setContentView(R.layout.number_activity);
            activity = this;

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // Status bar styling failures are swallowed so the screen still loads. The light
            // status bar flag needs API 23, hence the version check.
            try {
                DeviceUtils.setStatusBarFullTransparent(activity);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().setStatusBarColor(Color.WHITE);
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏内容为深色
                }
            } catch (Throwable ignored) {
            }

            dbId = activity.getIntent().getStringExtra("id");
            currentSaveDbData = DBUtils.getById(activity, dbId);


            // Needs at least one page, because get(0) throws on an empty list; any such failure
            // lands in the outer catch and only shows its message as a toast.
            currentItems = GsonUtil.stringToList(currentSaveDbData.getContent(), SaveContentItem.class);
            currentItemId = currentItems.get(0).getId();

            // initView must run after currentItemId is set, because it loads the current page's
            // image and builds the thumbnails from it.
            initView();


            title.setText(currentSaveDbData.getTitle());
            initNumberList();
            // The thumbnail strip appears only when there is more than one page to switch between.
            if (currentItems.size() > 1) {
                img_list_content.setVisibility(View.VISIBLE);
            }
        } catch (Throwable ex) {
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the row list from the current page's stored JSON, so any unsaved edits in the old
     * rows are lost unless they were written back first.
     */
    private void initNumberList() {

        number_content.removeAllViews();

        // An item with no lines has no content; switching away from it writes its missing list
        // back as "null".
        if (getCurrentItem(currentItemId).getContent() == null || "".equals(getCurrentItem(currentItemId).getContent())
                || "null".equals(getCurrentItem(currentItemId).getContent())) {
            return;
        }

        // Rows are added in list order, and doSave and the thumbnail handler depend on row i
        // matching OCR item i.
        List<OcrItem> ocrItems = GsonUtil.stringToList(getCurrentItem(currentItemId).getContent(), OcrItem.class);

        for (OcrItem model : ocrItems) {

            // Each row is a horizontal layout whose child 0 must stay the EditText; the copy
            // button, copy-all, export, save and page switching all cast child 0.
            LinearLayout main = new LinearLayout(activity);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            main.setOrientation(LinearLayout.HORIZONTAL);
            main.setLayoutParams(mainParam);

            EditText textView = new EditText(this);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            textParam.rightMargin = SmartUtil.dp2px(20);
            // Concatenation turns the word value into a String whatever its type.
            textView.setText("" + model.getWords());
            textView.setLayoutParams(textParam);


            TextView copy = new TextView(this);
            LinearLayout.LayoutParams copyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = SmartUtil.dp2px(6);
            copy.setPadding(padding, padding, padding, padding);
            copy.setText("复制");
            copy.setBackground(getResources().getDrawable(R.drawable.ripple_with_color_mask));
            copy.setLayoutParams(copyParam);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies only this row by reading the EditText sitting next to the clicked
                    // button in the same row.
                    EditText item = (EditText) ((LinearLayout) view.getParent()).getChildAt(0);
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("successful", item.getText()));
                    Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
                }
            });

            main.addView(textView);
            main.addView(copy);

            number_content.addView(main);
        }
    }

    private void initView() {
        number_content = findViewById(R.id.number_content);
        img_list = findViewById(R.id.img_list);
        bdImg = findViewById(R.id.bdImg);
        bdContent = findViewById(R.id.bdContent);
        bd_txt = findViewById(R.id.bd_txt);
        bd_img = findViewById(R.id.bd_img);
        but_bd_layout = findViewById(R.id.but_bd_layout);
        title = findViewById(R.id.title);
        save = findViewById(R.id.save);
        but_copy_layout = findViewById(R.id.but_copy_layout);
        img_list_content = findViewById(R.id.img_list_content);
        but_export_layout = findViewById(R.id.but_export_layout);
        but_gono_layout = findViewById(R.id.but_gono_layout);

        but_bd_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel: it slides in with the move_in animation when opening and
                // simply hides when closing, then the button colours are refreshed.
                bd_is_show = !bd_is_show;
                if (bd_is_show) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.move_in);
                    bdContent.startAnimation(animation);
                    bdContent.setVisibility(View.VISIBLE);
                } else {
                    bdContent.setVisibility(View.GONE);
                }
                setButActivity();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        but_copy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every row's current text with CRLF, keeping a trailing break; rows "A" and
                // "B" give "A\r\nB\r\n".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < number_content.getChildCount(); i++) {
                    EditText item = (EditText) ((LinearLayout) number_content.getChildAt(i)).getChildAt(0);
                    builder.append(item.getText().toString());
                    builder.append("\r\n");
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("successful", builder.toString()));
                Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });

        but_export_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same CRLF-joined text as copy-all and hands it to a system share
                // chooser as plain text.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < number_content.getChildCount(); i++) {
                    EditText item = (EditText) ((LinearLayout) number_content.getChildAt(i)).getChildAt(0);
                    builder.append(item.getText().toString());
                    builder.append("\r\n");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                Intent it = Intent.createChooser(intent, "导出");
                startActivity(it);
            }
        });

        but_gono_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started from MainActivity's static activity with request code
                // 1005, so that activity, not this one, gets the picked images; this screen then
                // closes at once.
                PictureSelector.create(MainActivity.activity)
                        .openGallery(PictureMimeType.ofImage())
                        .isWeChatStyle(true)
                        .enableCrop(true)
                        .freeStyleCropEnabled(true)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .compress(false)
                        .selectionMode(9)
                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                        .isSingleDirectReturn(true)
                        .rotateEnabled(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .forResult(1005);
                finish();
            }
        });

        findViewById(R.id.ivNavigateBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the first page's image and keeps the bitmap for center(); initListImage then draws
        // the strip with that page underlined.
        Bitmap bmp = BitmapFactory.decodeFile(getCurrentItem(currentItemId).getPath());
        bdImg.setImageBitmap(bmp);
        bdCurrentBitmap = bmp;
        initListImage();
    }

    /**
     * Linear search by id that returns the first match or null. Callers dereference the result
     * directly, so the id must belong to currentItems.
     */
    private SaveContentItem getCurrentItem(String currentItemId) {
        for (SaveContentItem item : currentItems) {
            if (currentItemId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Writes the row texts into the current page's OCR items by index, re-serialises that page,
     * then the whole page list, and stores it with the title through DBUtils.update. The page
     * content must be updated before the record content is serialised, or the edits would be
     * missing from what is saved. Any exception, such as more rows than items, shows the failure
     * toast and nothing is written.
     */
    private void doSave() {
        try {
            List<OcrItem> ocrItems = GsonUtil.stringToList(getCurrentItem(currentItemId).getContent(), OcrItem.class);
            for (int i = 0; i < number_content.getChildCount(); i++) {
                EditText item = (EditText) ((LinearLayout) number_content.getChildAt(i)).getChildAt(0);
                ocrItems.get(i).setWords(item.getText().toString());
            }

            getCurrentItem(currentItemId).setContent(GsonUtil.beanToString(ocrItems));
            currentSaveDbData.setContent(GsonUtil.beanToString(currentItems));
            DBUtils.update(activity,currentSaveDbData.getId(), currentSaveDbData.getContent(),title.getText().toString());

            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Throwable ex) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the thumbnail strip; each 60x60 dp cell holds a 50 dp thumbnail, and only the
     * current page gets the blue underline.
     */
    private void initListImage() {

        img_list.removeAllViews();
        for (SaveContentItem item : currentItems) {
            LinearLayout main = new LinearLayout(activity);
            LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(SmartUtil.dp2px(60), SmartUtil.dp2px(60));
            main.setOrientation(LinearLayout.VERTICAL);
            main.setLayoutParams(mainParam);
            // The tag carries the page id that the click handler reads to switch pages.
            main.setTag(item.getId());


            ImageView img = new ImageView(activity);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SmartUtil.dp2px(60), SmartUtil.dp2px(50));
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            img.setPadding(SmartUtil.dp2px(2), SmartUtil.dp2px(2), SmartUtil.dp2px(2), SmartUtil.dp2px(2));
            img.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.getPath()), SmartUtil.dp2px(60), SmartUtil.dp2px(50)));


            View split = new View(activity);
            LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(SmartUtil.dp2px(40), SmartUtil.dp2px(3));
            splitParams.gravity = Gravity.CENTER;
            split.setLayoutParams(splitParams);
            // The margin is set after setLayoutParams, but it is the same params object, so it
            // still applies when the view is laid out.
            splitParams.topMargin = SmartUtil.dp2px(2);

            main.addView(img);
            if (currentItemId.equals(item.getId())) {
                split.setBackgroundColor(Color.parseColor("#38b6ff"));
                main.addView(split);
            }
            img_list.addView(main);

            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Saves the old page's edits into memory before currentItemId changes; doing
                    // it afterwards would write them into the newly chosen page. Nothing reaches
                    // the database here.
                    List<OcrItem> ocrItems = GsonUtil.stringToList(getCurrentItem(currentItemId).getContent(), OcrItem.class);
                    for (int i = 0; i < number_content.getChildCount(); i++) {
                        EditText item = (EditText) ((LinearLayout) number_content.getChildAt(i)).getChildAt(0);
                        ocrItems.get(i).setWords(item.getText().toString());
                    }
                    getCurrentItem(currentItemId).setContent(GsonUtil.beanToString(ocrItems));
                    currentItemId = v.getTag().toString();
                    Bitmap bmp = BitmapFactory.decodeFile(getCurrentItem(currentItemId).getPath());
                    bdImg.setImageBitmap(bmp);
                    bdImg.setImageMatrix(matrix);
                    bdCurrentBitmap = bmp;
                    // The strip is rebuilt to move the underline, then the rows are rebuilt from
                    // the newly chosen page's content.
                    initListImage();
                    initNumberList();
                }
            });

        }
    }

    /**
     * Attaches pan and pinch-zoom handling to the comparison image, and every touch event applies,
     * clamps and recentres the matrix.
     */
    private void initBdImg() {
        bdImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    //手指压下屏幕
                    case MotionEvent.ACTION_DOWN:
                        mode = DRAG;
                        //记录ImageView当前的移动位置
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        break;
                    //手指在屏幕上移动，改事件会被不断触发
                    case MotionEvent.ACTION_MOVE:
                        //是一个手指拖动
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The translation is always measured from the gesture's start matrix;
                            // a finger moved from (100,100) to (130,90) shifts the image by
                            // (30,-10) in total.
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            //两个手指滑动
                            float newDist = spacing(event);
                            // Pinches narrower than 10 px are ignored to avoid unstable ratios.
                            // With 100 px at pointer down and 150 px now, the scale is 1.5 about
                            // mid.
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                float scale = newDist / oldDist;
                                //画面有中心点往四周扩散
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                    //当屏幕上已经有一个点被按住，此时再按下其他点
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Zoom mode starts only when the second finger lands more than 10 px from
                        // the first; otherwise the gesture stays a drag.
                        oldDist = spacing(event);
                        //如果连续两点移动距离大于10.则判断为缩放
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture, so continuing with one finger does
                        // nothing until a new ACTION_DOWN.
                        mode = NONE;
                        break;
                }
                //每次拖动，缩放都必须设置这句话
                view.setImageMatrix(matrix);
                CheckScale();

                center();
                return true;
            }

            // Straight-line distance between pointers 0 and 1; fingers at (0,0) and (30,40) give
            // 50.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            private void midPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });
    }

    /**
     * Runs only during a pinch. Below the minimum, the scale resets to a pure 0.1 scale with no
     * translation; above MAX_SCALE, the matrix reverts to the gesture's start state, so a 5x pinch
     * snaps back.
     */
    protected void CheckScale() {
        float[] values = new float[9];

        matrix.getValues(values);
        if (mode == ZOOM) {
            if (values[Matrix.MSCALE_X] < minScaleR) {
                matrix.setScale(minScaleR, minScaleR);
            }

            // Compares the value read before any reset, so both branches test the same pre-clamp
            // scale.
            if (values[Matrix.MSCALE_X] > MAX_SCALE) {
                matrix.set(savedMatrix);
            }
        }
    }


    /**
     * Called after every touch event with both flags false, so no delta branch runs, but it still
     * switches the view to MATRIX scale type so the custom matrix is honoured.
     */
    protected void center() {
        center(false, false);
    }

    private void center(boolean horizontal, boolean vertical) {
        bdImg.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix m = new Matrix();
        m.set(matrix);
        // Maps the bitmap's bounds through a copy of the matrix to get its on-screen rectangle
        // without changing the live matrix.
        RectF rect = new RectF(0, 0, bdCurrentBitmap.getWidth(), bdCurrentBitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int screenHeight = 400;
            if (height < screenHeight) {
                // An image shorter than the 400 band is centred in it; height 200 with top 50
                // gives deltaY = 100 - 50 = 50.
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = bdImg.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = 400;
            if (width < screenWidth) {
                // The horizontal rule mirrors the vertical one: a narrow image is centred in 400,
                // and a wide one has a gap at the left or right edge pulled closed.
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Resets the compare button to its default look and then applies the active colour and icon
     * when the panel is open, so both states come from one place.
     */
    private void setButActivity() {
        bd_txt.setTextColor(Color.BLACK);
        bd_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bidui));
        if (bd_is_show) {
            bd_txt.setTextColor(Color.parseColor("#38b6ff"));
            bd_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_bidui_act));
        }
    }
}
