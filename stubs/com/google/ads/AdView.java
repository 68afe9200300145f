// Stand-in for the ad service.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner: a placeholder of the banner's size that shows the word
 * "Ad". Loading an ad tells the listener at once that it was received.
 */
public class AdView extends TextView implements Ad {

    private AdListener mAdListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.mWidth * density));
        setMinimumHeight((int) (adSize.mHeight * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onReceiveAd(this);
        }
    }

    public void destroy() {
        mAdListener = null;
    }
}
