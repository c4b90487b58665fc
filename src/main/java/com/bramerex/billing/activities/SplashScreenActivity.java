/*
 * Splash screen that plays an animated GIF from the app's assets, slides the logo in, and after
 * two seconds opens MainActivity and closes itself. The logo animation starts 100 ms after
 * creation and makes the logo visible once it ends. The GIF load and the two-second timer run
 * independently, so the switch happens on time whether or not either one has finished.
 */
package com.bramerex.billing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.bramerex.billing.R;

public class SplashScreenActivity extends AppCompatActivity {

    Animation animslideup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();
        ImageView imageView = findViewById(R.id.image);
        ImageView logo = findViewById(R.id.logo);
        animslideup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slid_up);
        // Passing true makes the set's AccelerateInterpolator apply to the slide-up animation it
        // holds, so the logo speeds up as it moves.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(animslideup);
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                logo.startAnimation(animationSet);
            }
        }, 100);


        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the logo visible at the end keeps it on screen after the slide finishes.
                logo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // If the asset cannot be loaded, Ion shows the ic_camera drawable instead.
        Ion.with(imageView)
                .error(R.drawable.ic_camera)
                .animateGif(AnimateGifMode.ANIMATE)
                .load("file:///android_asset/logo_gif.gif");

        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {

                /* Start the main activity and close the splash screen. */
                Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                SplashScreenActivity.this.finish();
            }
        }, 2000);
    }


}
