/*
 * Shows a full-screen loading overlay with a progress bar that fills over ten seconds,
 * coordinating with static flags on MainActivity. The constructor makes the overlay visible, makes
 * it swallow taps and starts the countdown. hideForAd and hideLoading may be called earlier from
 * elsewhere. When the countdown ends it hides the overlay only if no ad was shown and the overlay
 * was not already hidden.
 */
package com.bramerel.mirror.helpers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.mirror.MainActivity;

public class LoadingHelper {

    /**
     * Elapsed time, added up tick by tick in the same units as the bar's max of loadingDuration.
     */
    int pStatus = 0;
    int loadingDuration = 10000;
    int loadingTick = 200;

    TextView loadingText;

    public CountDownTimer loadingTimer;

    public ProgressBar progressBar;

    RelativeLayout loadingContainerR;

    public LoadingHelper(RelativeLayout container, ProgressBar bar){

        // Assumes the container's first child is the label TextView; a null container leaves both
        // null and skips all setup below.
        loadingText = (container != null) ? (TextView) container.getChildAt(0) : null;
        loadingContainerR = container;
        progressBar = bar;

        if ((progressBar != null) && (container != null)){

            progressBar.setMax(loadingDuration);

            // A helper made again on resume shows the overlay that an earlier one hid.
            container.setVisibility(View.VISIBLE);

            // Setup a dummy onclick listener to force the view to eat any input touch events, and not let the original view get clicked by mistake.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            // Timer for hiding loading view

            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {

                public void onTick(long millisUntilFinished) {

                    pStatus += loadingTick;

                    // Keeps extra ticks from pushing progress past the bar's max.
                    if (pStatus <= loadingDuration) {
                        if (progressBar != null) progressBar.setProgress(pStatus);
                    }
                }

                public void onFinish() {

                    if (!MainActivity.adDisplayed) {

                        MainActivity.timeUp = true;

                        if (!MainActivity.loadingHidden) {

                            hideLoading();
                        }
                    }

                    // Both flags are cleared whichever branch ran, so the next helper starts with
                    // fresh flags.
                    MainActivity.loadingHidden = false;
                    MainActivity.adDisplayed = false;

                }
            }.start();
        }
    }


    public void hideForAd() {

        if (progressBar != null) {

            progressBar.setProgress(loadingDuration);

            // Both views are hidden only when the label exists; otherwise the bar is just filled.
            if (loadingText != null) {

                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    public void hideLoading() {

        MainActivity.loadingHidden = true;

        // The flag is set at once, so the main timer's onFinish will not hide again, while the
        // container itself goes after a 100 ms delay.
        new CountDownTimer(100, 10) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                if(loadingContainerR != null){

                    //Clear onClick listener
                    loadingContainerR.setOnClickListener(null);

                    //Hide
                    loadingContainerR.setVisibility(View.GONE);
                }
            }
        }.start();
    }
}
