// Stand-in for the native-ads template views, which can't be had here: an empty frame that takes
// the style's background; the blank ad has nothing to show.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.getMainBackgroundColor());
    }

    /**
     * Empty here, unlike the real view, which fills its child views from the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
