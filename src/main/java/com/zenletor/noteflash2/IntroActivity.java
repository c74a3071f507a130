/*
 * Shows the one-time intro screen full screen, with a blurred background picture and room left for
 * the navigation bar. Pressing okay records in preferences that the tutorial was shown, calls
 * Singleton's cacheStuff and closes the screen.
 */
package com.zenletor.noteflash2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import jp.wasabeef.blurry.Blurry;

public class IntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Runs full screen, drawn behind the system bars from KitKat on and into the short-edge
        // display cutout from Android P on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        //set padding at runtime with our navbar height
        ViewGroup.LayoutParams params = findViewById(R.id.navbarbackground).getLayoutParams();
        params.height = Singleton.getInstance().getNavBarHeight(this);
        findViewById(R.id.navbarbackground).setLayoutParams(params);

        //blur the intro background image
        Bitmap original = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.introback);
        // Downscales by 15, blurs with radius 15, adds an almost transparent overlay (alpha 1 of
        // 255) and renders off the main thread before filling the ImageView.
        Blurry.with(getApplicationContext())
                .radius(15)
                .sampling(15)
                .color(Color.argb(1, 1, 1, 0))
                .async() // asynchronous rendering
                .from(original)
                .into((ImageView) findViewById(R.id.background));

        ((Button) findViewById(R.id.okaybutton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes the flag through Singleton's shared editor; apply saves it asynchronously
                // without blocking the click.
                Singleton.getInstance().getEditor().putBoolean("showedtutorial", true);
                Singleton.getInstance().getEditor().apply();
                Singleton.getInstance().cacheStuff();

                finish();
            }
        });

    }
}
