// Stand-in for the UnionPay pay plugin's screen (part of the ZTEPayFactory stand-in): not the real
// plugin. Started for result by ZTEPayFactory; it shows nothing, returns the answer it was given
// as extra "pay_result" (success | fail | cancel) and finishes.
package com.jalravex.hebeiyidong.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", getIntent().getStringExtra("pay_result"));
        setResult(RESULT_OK, data);
        finish();
    }
}
