// Stand-in for youth Banner 1.x (com.youth.banner:banner), which no registry serves: the image
// loader a Banner uses to show one image path in one of its image views.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
