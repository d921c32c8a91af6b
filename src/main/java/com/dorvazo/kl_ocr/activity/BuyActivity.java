/*
 * Sells the permanent membership through PayService: a tap on the buy button starts the payment,
 * and its callback decides the outcome. A paid answer stores the membership through
 * LocalCheckUtils, sets RESULT_OK and closes the screen; any other answer leaves the user a
 * non-member and the screen open.
 */
package com.dorvazo.kl_ocr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvazo.kl_ocr.R;
import com.dorvazo.kl_ocr.utils.LocalCheckUtils;

import billing.PayService;

/**
 * Offers the permanent membership for 6.6 yuan; a paid answer from the billing service makes the
 * user a member and ends the screen with RESULT_OK.
 */
public class BuyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayService.pay(BuyActivity.this, "永久会员", 660, new PayService.Callback() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            // The membership is kept in the preferences, where checkTimes reads it
                            // back into is_hy, so it holds across restarts.
                            LocalCheckUtils.setHy(BuyActivity.this);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The screen stays open so the user can tap buy again, and nothing is
                            // stored.
                            Toast.makeText(BuyActivity.this, "支付未完成，仍为非会员", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
