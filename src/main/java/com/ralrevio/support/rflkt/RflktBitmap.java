package com.ralrevio.support.rflkt;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ralrevio.common.log.Logger;

public class RflktBitmap {

	/**
	 * Rectangle of the device screen inside a background image, in background pixels. The fields
	 * are floats so the divisions below are float divisions, not integer ones.
	 */
	public static class ScreenPosWrtBackground {
		final float left;
		final float top;
		final float right;
		final float bottom;
		final float width;
		final float height;

		public ScreenPosWrtBackground(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// Derived extent, e.g. RFLKT: 277 - 52 = 225 wide, 387 - 53 = 334 high.
			this.width = right - left;
			this.height =  bottom - top;
		}
	}

	/**
	 * Defines the screen position within the background bitmap.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */
	public static final ScreenPosWrtBackground 
	RFLKT_BACKROUND_SCREEN_POS = new ScreenPosWrtBackground(52, 53, 277, 387);
	
	/**
	 * Defines the screen position within the background bitmap with buttons.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */
	public static final ScreenPosWrtBackground 
	RFLKT_BACKROUND_BUTTONS_SCREEN_POS = new ScreenPosWrtBackground(82, 69, 300, 392);
	
	/**
	 * Defines the screen position within the background bitmap.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */
	public static final ScreenPosWrtBackground 
	ECHO_BACKROUND_SCREEN_POS = new ScreenPosWrtBackground(52, 143, 279, 371);
	
	/**
	 * Defines the screen position within the background bitmap with buttons.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */
	public static final ScreenPosWrtBackground 
	ECHO_BACKROUND_BUTTONS_SCREEN_POS = new ScreenPosWrtBackground(77, 155, 283, 361);

	/**
	 * Defines the screen position within the background bitmap with buttons.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */

	public static final ScreenPosWrtBackground
	TIMEX_BACKROUND_BUTTONS_SCREEN_POS = new ScreenPosWrtBackground(102, 154, 270, 344);
	
	/**
	 * Defines the screen position within the background bitmap.
	 * (0,0) is top left
	 * (128, 128) is bottom right
	 */

	public static final ScreenPosWrtBackground
	TIMEX_BACKROUND_SCREEN_POS = new ScreenPosWrtBackground(102, 154, 270, 344);


	private static final Logger L = new Logger("RflktBitmap");

	/**
	 * Translates from a bitmap point to a screen position.
	 * 
	 * @param screenPoint
	 *            - position in bitmap
	 * @param background
	 *            - Screen position of background see RFLKT_BACKROUND_SCREEN_POS
	 * @return position on screen drawn by rflkt hardware, or null if off screen
	 */
	public static Point bitmapPointToScreenPoint(Point screenPoint, ScreenPosWrtBackground background) {
		return bitmapPointToScreenPoint(screenPoint.x, screenPoint.y, background);
	}

	/**
	 * Translates from a bitmap point (x, y) to a screen position.
	 * 
	 * @param screenX
	 * @param screenY
	 * @param background
	 *            - Screen position of background see RFLKT_BACKROUND_SCREEN_POS
	 * @return position on screen drawn by rflkt hardware, or null if off screen
	 */
	public static Point bitmapPointToScreenPoint(int screenX, int screenY, ScreenPosWrtBackground  background) {
		// Bounds are inclusive, so a point exactly on the right or bottom edge is still on screen.
		if (screenX < background.left) {
			L.i("bitmapPointToScreenPoint off screen left");
			return null;
		}
		if (screenX > background.right) {
			L.i("bitmapPointToScreenPoint off screen right");
			return null;
		}
		if (screenY < background.top) {
			L.i("bitmapPointToScreenPoint off screen top");
			return null;
		}
		if (screenY > background.bottom) {
			L.i("bitmapPointToScreenPoint off screen bottom");
			return null;
		} else {
			// Maps into the 0..128 device range, e.g. RFLKT x 164: (164 - 52) / 225 * 128 = 63.7,
			// truncated to 63. x 277 gives 128.
			float xScale = (screenX - background.left) / background.width;
			float yScale = (screenY - background.top) / background.height;

			Point point = new Point();

			point.x = (int) (xScale * 128);
			point.y = (int) (yScale * 128);

			return point;
		}
	}

	/**
	 * Translates from a rflkt point to a bitmap point.
	 * 
	 * @param screenX
	 * @param screenY
	 * @param background
	 *            - Screen position of background see RFLKT_BACKROUND_SCREEN_POS
	 * @return bitmap position of the point on screen drawn by rflkt hardware
	 */
	public static Point screenPointToBitmapPoint(int screenX, int screenY, ScreenPosWrtBackground  background) {
		// Out-of-range input is clamped to 0..128 instead of rejected, so the result always lies
		// inside the rectangle.
		screenX = Math.min(128, Math.max(0, screenX));
		screenY = Math.min(128, Math.max(0, screenY));

		Point screenPos = new Point();
		// e.g. RFLKT x 64: 52 + 225 * 0.5 = 164.5, truncated to 164.
		screenPos.x = (int) (background.left + background.width * (screenX / 128f));
		screenPos.y = (int) (background.top + background.height * (screenY / 128f));
		return screenPos;
	}

	/**
	 * Draws a screen image into a background bitmap.
	 * 
	 * @param screenImage
	 *            - The current screen to render.
	 * @param background - Bitmap containing rflkt background and alpha
	 * @param backgroundImagePos - Screen position within the background bitmap.
	 * @return A bitmap for display drawn by the rflkt hardware
	 * 
	 */
	public static Bitmap create(Bitmap screenImage, Bitmap background, ScreenPosWrtBackground  backgroundImagePos) {
		// Create our canvas using a mutable version of background.
		final FastBitmap canvas = new FastBitmap(background.copy(Bitmap.Config.ARGB_8888, true));

		// Scale our screen image.

		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

		// The canvas is a copy of background with the same size, so the ratio is 1 and left is
		// backgroundImagePos.left truncated, e.g. 52 for RFLKT.
		int left = (int) ((backgroundImagePos.left / background.getWidth()) * canvasWidth);
		int top = (int) ((backgroundImagePos.top / background.getHeight()) * canvasHeight);
		
		int width = (int) ((backgroundImagePos.width / background.getWidth()) * canvasWidth);
		int height = (int) ((backgroundImagePos.height / background.getHeight()) * canvasHeight);

		// Precondition: left + width and top + height must not exceed the background size, because
		// the loop below indexes the pixel array without clamping.
		FastBitmap mutableScaled = new FastBitmap(Bitmap.createScaledBitmap(screenImage, width, height, true));

		int scaledWidth = mutableScaled.getWidth();

		// Now iterate over the new screen mutableScaled and copy it to the canvas.
		for (int x = 0; x < scaledWidth; ++x) {
			int y = 0;

			int scaledHeight = mutableScaled.getHeight();
			for (; y < scaledHeight; ++y) {
				int scaledPixel = mutableScaled.getPixel(x, y);

				int canvasX = left + x;
				int canvasY = top + y;
				
				// Only copy a pixel if the corresponding background pixel is empty
				if (0 == canvas.getPixel(canvasX, canvasY)) {
					canvas.setPixel(canvasX, canvasY, scaledPixel);
				}
			}
		}
		// Writes the edited array back into the mutable copy. The caller's background bitmap is
		// left unchanged.
		return canvas.getBimap();
	}

	/**
	 * A helper class to optimize rendering. Use getPixel/setPixel to live
	 * process on a small array of integers. Use getBimap() to get that back
	 * copied to the Bitmap.
	 * 
	 * 
	 */
	private static class FastBitmap {
		private final Bitmap image;
		private final int width;
		private final int height;
		private final int[] pixels;

		private FastBitmap(Bitmap image) {
			this.image = image;

			width = image.getWidth();
			height = image.getHeight();

			pixels = new int[width * height];
			image.getPixels(pixels, 0, width, 0, 0, width, height);
		}

		private int getPixel(int x, int y) {
			// Row-major index. Only the array's own bounds are checked, so an x past width wraps
			// into the next row.
			return pixels[x + (y * width)];
		}

		private void setPixel(int x, int y, int pixel) {
			pixels[x + (y * width)] = pixel;
		}

		private Bitmap getBimap() {
			image.setPixels(pixels, 0, width, 0, 0, width, height);
			return image;
		}

		private int getWidth() {
			return image.getWidth();
		}

		private int getHeight() {
			return image.getHeight();
		}
	}

}
