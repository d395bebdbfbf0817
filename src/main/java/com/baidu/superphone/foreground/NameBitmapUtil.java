/*
 * Produces a contact thumbnail for a name in three tiers. It uses the photo of a contact whose
 * display name matches exactly, else one letter of the name drawn on a randomly picked colored
 * background, else a default head image. Each tier gives a bitmap at the requested size. The color
 * and background tables share one random index, so each must keep six entries.
 */
package com.baidu.superphone.foreground;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.baidu.superphone.R;
import com.baidu.superphone.utils.Logger;

import java.io.InputStream;

public class NameBitmapUtil {

	private static final int[] textColors = { -942961, -1198732, -8344864, -7763005, -1339294, -10114133 };
	private static final int[] frameColors = { -674900, -1328775, -7557152, -7368257, -678213, -8016495 };
	private static final int[] backgroundResIds = { R.drawable.name_bitmap_bg1, R.drawable.name_bitmap_bg2,
			R.drawable.name_bitmap_bg3, R.drawable.name_bitmap_bg4, R.drawable.name_bitmap_bg5, R.drawable.name_bitmap_bg6 };
	private static final int[] noFrameBackgroundResIds = { R.drawable.name_bitmap_noframe_bg1,
			R.drawable.name_bitmap_noframe_bg2, R.drawable.name_bitmap_noframe_bg3, R.drawable.name_bitmap_noframe_bg4,
			R.drawable.name_bitmap_noframe_bg5, R.drawable.name_bitmap_noframe_bg6 };

	/**
	 * Stretches the default head image when its size differs: a 96x96 image asked for at 48x64
	 * scales by 0.5 and about 0.67. It returns null if decoding fails or gives an empty image.
	 */
	private static Bitmap createDefaultBitmap(Context context, int width, int height) {
		Resources resources = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.name_bitmap_default_head);
		int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
		int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
		if (bitmap != null && bitmapWidth > 0 && bitmapHeight > 0) {
			if (bitmapWidth != width || bitmapHeight != height) {
				Matrix matrix = new Matrix();
				float scaleWidth = ((float) width / bitmapWidth);
				float scaleHeight = ((float) height / bitmapHeight);
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	private static ThumbnailInfo createLetterBitmap(Context context, int width, int height, char nameLetter, boolean hasFrame) {
		ThumbnailInfo thumbnail = new ThumbnailInfo();
		Resources resources = context.getResources();
		thumbnail.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (thumbnail.bitmap == null) {
			// try again
			thumbnail.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (thumbnail.bitmap == null) {
				return null;
			}
		}

		Canvas canvas = new Canvas(thumbnail.bitmap);
		// Math.random() is below 1, so this index is always 0 to 5; one pick selects both the
		// background and the text color.
		int colorIndex = (int) (Math.random() * 6.0);
		Drawable drawable = null;
		if (hasFrame) {
			drawable = resources.getDrawable(backgroundResIds[colorIndex]);
			thumbnail.iconIndex = -1;
		} else {
			drawable = resources.getDrawable(noFrameBackgroundResIds[colorIndex]);
			thumbnail.iconIndex = frameColors[colorIndex];
		}
		if (drawable != null) {
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(textColors[colorIndex]);
		paint.setStyle(Paint.Style.FILL);
		paint.setFakeBoldText(true);

		// Grows the text size one unit at a time until the font's top-to-bottom span exceeds 90%
		// of the height. For a height of 100, it stops at the first size whose span passes 90, so
		// the letter nearly fills the bitmap.
		float textsize = 1;
		Paint.FontMetrics metrics;
		while (true) {
			paint.setTextSize(textsize);
			metrics = paint.getFontMetrics();
			float fontHeight = Math.abs(metrics.top - metrics.bottom);
			if (fontHeight > height * 0.9f) {
				break;
			}
			textsize++;
		}
		paint.setTextSize(textsize);
		metrics = paint.getFontMetrics();

		int letterWidth = (int) paint.measureText(String.valueOf(nameLetter));
		int letterHeight = (int) (metrics.bottom - metrics.top);
		int centerX = (width - letterWidth) / 2;
		// metrics.top is negative, so subtracting it moves the baseline down from the top of the
		// vertically centered text box.
		float centerY = (height - letterHeight) / 2 - metrics.top;
		canvas.drawText(String.valueOf(nameLetter), centerX, centerY, paint);

		return thumbnail;
	}

	/**
	 * Returns null for a null or empty name, and also when the letter bitmap cannot be allocated.
	 */
	public static ThumbnailInfo createNameBitmap(Context context, int width, int height, String name, boolean hasFrame) {
		if (name == null || name.length() == 0) {
			return null;
		}
		ThumbnailInfo thumbnail = new ThumbnailInfo();

		Cursor cursor = null;
		try {
			// The filter URI can match loosely, so each row's display name is compared exactly.
			// Only the first exact match that has a photo id is used.
			cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, name),
					null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (displayName.equals(name)) {
						Long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
						if (photoId > 0) {
							long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

							Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
							InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
									context.getContentResolver(), uri);
							Bitmap bitmap = BitmapFactory.decodeStream(input);
							if (input != null) {
								input.close();
							}
							int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
							int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
							// A photo that fails to decode leaves the bitmap null, so the letter
							// fallback below runs.
							if (bitmap != null && bitmapWidth > 0 && bitmapHeight > 0) {
								if (bitmapWidth != width || bitmapHeight != height) {
									Matrix matrix = new Matrix();
									float scaleWidth = ((float) width / bitmapWidth);
									float scaleHeight = ((float) height / bitmapHeight);
									matrix.postScale(scaleWidth, scaleHeight);
									bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
								}
								thumbnail.bitmap = bitmap;
							}
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the lookup, such as a missing contacts permission, is only logged;
			// the cursor is still closed in finally.
			Logger.debug("NameBitmapUtil", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (thumbnail.bitmap == null) {
			// find a chinese letter
			char nameLetter = 0;
			// Scans from the end for a CJK ideograph, so the last Chinese character wins; a
			// two-character name yields its second character.
			for (int i = name.length() - 1; i >= 0; --i) {
				nameLetter = name.charAt(i);
				if (nameLetter >= '一' && nameLetter <= '龥') {

					break;
				}
				nameLetter = 0;
			}
			// Without a Chinese character, each ASCII letter overwrites the previous one, so "Tom"
			// gives 'm'.
			if (nameLetter == 0) {
				// find an english letter
				for (int i = 0; i < name.length(); ++i) {
					char c = name.charAt(i);
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						nameLetter = c;
					}
				}
			}
			if (nameLetter != 0) {
				return createLetterBitmap(context, width, height, nameLetter, hasFrame);
			}

			// No usable letter, as in a name of only digits, falls back to the default head image.
			thumbnail.bitmap = createDefaultBitmap(context, width, height);
			thumbnail.iconIndex = -1;
		}

		return thumbnail;
	}
}
