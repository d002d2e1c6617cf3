/*
 * Paints the emulated screen onto an Android surface. updateSurface locks the holder's canvas,
 * clears it to black, lets VirtualDeviceManager draw it and posts the result, but only while the
 * surface exists and the view is attached to a window. Surface callbacks are registered on attach
 * and removed on detach. Attaching and surface size changes each force a repaint with a null clip.
 * Trackball events go straight to VirtualDeviceManager.
 */
package org.briviro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.briviro.util.SurfaceUpdater;

/**
 * BriviroView
 * 
 * 
 */
public final class BriviroView extends SurfaceView implements SurfaceHolder.Callback, SurfaceUpdater {

	/**
	 * Used for updating virtual screen from other components
	 */
	public static Bitmap virtualScreen;

	private SurfaceHolder surfaceHolder;

	// Indicate that a refresh has been request or finished.
	private boolean finishRepaint = true;
	private boolean isAttached;
	private boolean surfaceCreated;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public BriviroView(final Context ctx) {
		super(ctx);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		surfaceHolder = getHolder();
		// accel is 1 when the hardware surface type was accepted and 2 once that call threw; it
		// selects the log message below.
		int accel = 0;
		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
			accel = 1;
		} catch (Exception e1) {
			accel = 2;
			try {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} catch (Exception e2) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}
		switch (accel) {
		case 1:
			Log.i("SurfaceUpdater", "Hardware surface");
			break;
		case 2:
			Log.i("SurfaceUpdater", "GPU surface");
			break;
		default:
			Log.i("SurfaceUpdater", "No hardware acceleration available");
			break;
		}
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		updateSurface(null);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceCreated = false;
	}

	private Rect transRect(org.briviro.util.Rect tempClip) {
		// A null clip stays null, which surfaceChanged and onAttachedToWindow pass to request
		// drawing with no clip rectangle.
		return tempClip != null ? new Rect(tempClip.left, tempClip.top, tempClip.right, tempClip.bottom) : null;
	}

	@Override
	public void updateSurface(org.briviro.util.Rect tempClip) {
		/* Prevent concurrent access */
		if (surfaceCreated && isAttached) {
			// finishRepaint stays false for the whole draw, so callers polling isFinishRepaint can
			// wait for it. Synchronizing on the holder serialises concurrent calls. If lockCanvas
			// returns null, nothing is posted but the flag is still restored.
			finishRepaint = false;
			synchronized (surfaceHolder) {
				final Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.BLACK);
					VirtualDeviceManager.onDraw(canvas, transRect(tempClip));
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			finishRepaint = true;
		}
	}

	@Override
	public boolean isFinishRepaint() {
		return finishRepaint;
	}

	@Override
	public void onDestory() {
	}

	@Override
	public View getSurfaceView() {
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The callback is added only once the view is attached, and surfaceCreated gates drawing,
		// so updateSurface here paints only if a surface already exists.
		this.surfaceHolder.addCallback(this);
		this.isAttached = true;
		// Force redraw the screen
		updateSurface(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.surfaceHolder.removeCallback(this);
		this.isAttached = false;
	}

	@Override
	public Bitmap getVirtualScreen() {
		return BriviroView.virtualScreen;
	}

}
