/*
 * Home screen with five recognition buttons that each open the image picker with cropping, each
 * under its own request code. A tap plays a click animation; 50 ms later the runnable checks
 * MainActivity.hasP, calling MainActivity.sqxx when it is false. When it is true, idHy must also
 * pass before the picker opens; when idHy fails it shows a purchase dialog that can start
 * BuyActivity. Before wiring the buttons, onCreateView sets a transparent, white, light-icon
 * status bar.
 */
package com.dorvazo.kl_ocr.ui.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvazo.kl_ocr.R;
import com.dorvazo.kl_ocr.activity.BuyActivity;
import com.dorvazo.kl_ocr.activity.MainActivity;
import com.dorvazo.kl_ocr.other.GlideEngine;
import com.dorvazo.kl_ocr.utils.DeviceUtils;
import com.dorvazo.kl_ocr.utils.LocalCheckUtils;
import com.dorvazo.kl_ocr.utils.TokenUtils;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

public class HomeFragment extends Fragment {

    /**
     * One request code per button, in the order yswz, sxwz, id_card, yhk, szsb; they use the same
     * digits as the type strings FlowFragment checks when opening records.
     */
    private static final int RESULT_IMAGE1 = 1001;
    private static final int RESULT_IMAGE2 = 1002;
    private static final int RESULT_IMAGE3 = 1003;
    private static final int RESULT_IMAGE4 = 1004;
    private static final int RESULT_IMAGE5 = 1005;

    /**
     * Fetched in onCreateView but not read anywhere in this class.
     */
    private HomeViewModel homeViewModel;
    /**
     * A single default-built style, with nothing set on it here, shared by all five picker
     * launches.
     */
    private PictureWindowAnimationStyle mWindowAnimationStyle = new PictureWindowAnimationStyle();
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Any failure in this block is swallowed, so a failed status bar setup never stops the
        // view from being inflated and wired.
        try {
            //沉浸式状态栏
            DeviceUtils.setStatusBarFullTransparent(getActivity());
            // The light-status-bar flag needs API 23 (M), so the white bar and dark icons are set
            // only there; older versions keep whatever setStatusBarFullTransparent produced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(Color.WHITE);
                // setSystemUiVisibility replaces the whole flag set with this one flag, so any
                // system UI flags set earlier on the decor view are cleared.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Throwable e) {

        }

        initView(root);

        return root;
    }

    private void initView(View root) {
        // All five handlers follow one pattern: start the click animation, then run the checks
        // after 50 ms through a Handler bound to the calling thread's looper. hasP is tested
        // first, so when it is false only sqxx runs and idHy is never called, so no purchase
        // dialog appears.
        root.findViewById(R.id.yswz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.hasP) {
                            if (idHy()) {
                                // The picker is created on the host activity, not on this
                                // fragment, so the result for RESULT_IMAGE1 goes to the activity.
                                // Cropping is on with a free-form frame, compression and rotation
                                // are off, and the picker is locked to portrait.
                                PictureSelector.create(getActivity())
                                        .openGallery(PictureMimeType.ofImage())
                                        .isWeChatStyle(true)
                                        .enableCrop(true)// 是否裁剪 true or false
                                        .freeStyleCropEnabled(true)

                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .compress(false)
                                        .selectionMode(9)
                                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                        .isSingleDirectReturn(true)
                                        .rotateEnabled(false)
                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                        .forResult(RESULT_IMAGE1);
                            }
                        }else{
                            MainActivity.sqxx();
                        }
                    }
                }, 50);
            }
        });

        // Same flow as yswz, differing only in the request code RESULT_IMAGE2.
        root.findViewById(R.id.sxwz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.hasP) {
                            if (idHy()) {
                                PictureSelector.create(getActivity())
                                        .openGallery(PictureMimeType.ofImage())
                                        .isWeChatStyle(true)
                                        .enableCrop(true)// 是否裁剪 true or false
                                        .freeStyleCropEnabled(true)

                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .compress(false)
                                        .selectionMode(9)
                                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                        .isSingleDirectReturn(true)
                                        .rotateEnabled(false)
                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                        .forResult(RESULT_IMAGE2);
                            }
                        }else{
                            MainActivity.sqxx();
                        }
                    }
                }, 50);
            }
        });

        // Unlike the yswz, sxwz and szsb buttons, this one uses PictureConfig.SINGLE, so together
        // with isSingleDirectReturn the picker returns as soon as one image is picked and cropped.
        root.findViewById(R.id.id_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.hasP) {
                            if (idHy()) {
                                PictureSelector.create(getActivity())
                                        .openGallery(PictureMimeType.ofImage())
                                        .isWeChatStyle(true)
                                        .enableCrop(true)// 是否裁剪 true or false
                                        .freeStyleCropEnabled(true)

                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .compress(false)
                                        .selectionMode(PictureConfig.SINGLE)
                                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                        .isSingleDirectReturn(true)
                                        .rotateEnabled(false)
                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                        .forResult(RESULT_IMAGE3);
                            }
                        }else{
                            MainActivity.sqxx();
                        }
                    }
                }, 50);
            }
        });

        // Same single-image flow as id_card, differing only in the request code RESULT_IMAGE4.
        root.findViewById(R.id.yhk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.hasP) {
                            if (idHy()) {
                                PictureSelector.create(getActivity())
                                        .openGallery(PictureMimeType.ofImage())
                                        .isWeChatStyle(true)
                                        .enableCrop(true)// 是否裁剪 true or false
                                        .freeStyleCropEnabled(true)

                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .compress(false)
                                        .selectionMode(PictureConfig.SINGLE)
                                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                        .isSingleDirectReturn(true)
                                        .rotateEnabled(false)
                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                        .forResult(RESULT_IMAGE4);
                            }
                        }else{
                            MainActivity.sqxx();
                        }
                    }
                }, 50);
            }
        });

        // Same flow as yswz and sxwz, differing only in the request code RESULT_IMAGE5.
        root.findViewById(R.id.szsb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_anim));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.hasP) {
                            if (idHy()) {
                                PictureSelector.create(getActivity())
                                        .openGallery(PictureMimeType.ofImage())
                                        .isWeChatStyle(true)
                                        .enableCrop(true)// 是否裁剪 true or false
                                        .freeStyleCropEnabled(true)

                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .compress(false)
                                        .selectionMode(9)
                                        .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                        .isSingleDirectReturn(true)
                                        .rotateEnabled(false)
                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                                        .forResult(RESULT_IMAGE5);
                            }
                        }else{
                            MainActivity.sqxx();
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * Returns whether a recognition may start now. It returns true at once when TokenUtils.show_zf
     * is nonzero; otherwise it passes when LocalCheckUtils.checkTimes returns true or
     * LocalCheckUtils.is_hy is nonzero. Otherwise it shows the purchase dialog and returns false,
     * so the caller opens no picker.
     */
    public boolean idHy() {
        // When this passes, checkTimes is never called.
        if (TokenUtils.show_zf!=0) {
            //可以设置是否需要vip
            return true;
        }

        // checkTimes is the left operand, so it runs on every call that gets this far, even when
        // is_hy is nonzero; is_hy is read only when checkTimes returns false.
        if (LocalCheckUtils.checkTimes(getActivity())|| LocalCheckUtils.is_hy!=0) {
            return true;
        } else {
            // The dialog does not block: false is returned right away, before the user answers.
            // The cast requires the host activity to be an AppCompatActivity.
            MessageDialog.show((AppCompatActivity) getActivity(), "提示", "非会员每天可以识别5次，￥6.6限时开通永久会员,无限制，是否开通？", "立即开通", "取消")
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Started from the fragment, so BuyActivity's result comes back to this
                    // fragment under request code 1, not to the host activity as the picker
                    // results do.
                    Intent intent = new Intent(getActivity(), BuyActivity.class);
                    startActivityForResult(intent, 1);
                    return false;
                }
            });
            return false;
        }

    }
}
