// Stand-in for com.synnapps.carouselview.ImageListener (CarouselView library, not served by Maven Central):
// fills the image view of each carousel page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
