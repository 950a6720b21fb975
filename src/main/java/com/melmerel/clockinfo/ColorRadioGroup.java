/*
 * A radio group whose buttons each show a square colour swatch on the left. addColorButtons adds
 * one button per colour, stores the colour's index as the button's tag, checks the button at the
 * selected index and attaches the caller's listener to each.
 */
package com.melmerel.clockinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ColorRadioGroup extends RadioGroup {
	public ColorRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Drawable createColorSwatch(int size, int fillColor) {
		// RGB_565 has no alpha channel, so a translucent colour shows as an opaque blend.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(fillColor);
		// The rectangle ends at size - 1 so that the one-pixel outline stays inside the bitmap.
		canvas.drawRect(0, 0, size - 1, size - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, size - 1, size - 1, paint);
		return new BitmapDrawable(getResources(), bitmap);
	}

	public void addColorButtons(int[] colors, int selected, CompoundButton.OnCheckedChangeListener listener) {
		// Swatches are 20 dp with a 2 dp gap; at density 1.5 that is 30 px and 3 px.
		int swatchSize = (int) (20 * getResources().getDisplayMetrics().density);
		int swatchPadding = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < colors.length; i++) {
			RadioButton button = new RadioButton(getContext());
			addView(button);
			button.setTag(Integer.valueOf(i));
			// The check state is set before the listener is attached, so the initial selection
			// does not fire it; an out-of-range selected value leaves every button unchecked.
			button.setChecked(selected == i);
			Drawable drawable = createColorSwatch(swatchSize, colors[i]);
			button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			button.setCompoundDrawablePadding(swatchPadding);
			button.setOnCheckedChangeListener(listener);
		}
		requestLayout();
	}
}
