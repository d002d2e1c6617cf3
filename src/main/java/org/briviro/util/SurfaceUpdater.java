/*
 * Contract for the drawing surface; getVirtualScreen supplies the bitmap that DefaultVirtualDevice
 * scales onto the display.
 */
package org.briviro.util;

import android.graphics.Bitmap;
import android.view.View;

public interface SurfaceUpdater {
    static final String LOG_TAG = "SurfaceUpdater";

    public Bitmap getVirtualScreen();

    public void updateSurface(Rect rect);

    public boolean isFinishRepaint();

    public View getSurfaceView();

    public void onDestory();
}
