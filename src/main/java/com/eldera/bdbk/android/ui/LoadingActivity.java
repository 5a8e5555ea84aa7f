/*
 * Launch screen that only starts MainActivity and then finishes itself at once, so it is not left
 * on the back stack behind the main page.
 */
package com.eldera.bdbk.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 描述：启动页，打开主页后关闭
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
