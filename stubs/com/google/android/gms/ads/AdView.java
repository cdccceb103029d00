// Stand-in for the mobile ads SDK, which no registry here serves: a banner with nothing to draw
// that keeps the request it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only keeps the request; the SDK fetches an ad asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public boolean isLoaded() {
        return request != null;
    }
}
