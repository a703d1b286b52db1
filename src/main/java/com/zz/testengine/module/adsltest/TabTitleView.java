/*
 * Tab indicator view that paints its own background, a shaded bottom band and a centred title.
 * setFocused stores the flag and invalidates, and onDraw picks colours and bold text from that
 * flag.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class TabTitleView extends View {
	
	/**
	 * Index 0 is the unfocused colour and index 1 the focused one.
	 */
	private static int[] rectColor = {Color.rgb(0, 0, 0), Color.rgb(150, 150, 150)};
	private static int[] textColor = {Color.rgb(80, 80, 80), Color.rgb(255, 255, 255)};
	
	private String title = "";
	private boolean focused = false;
	
	public TabTitleView(Context context, String title) {
		
		super(context);
		
		this.title = title;
		this.focused = false;
	}
	
	/**
	 * Reports the flag stored by setFocused, not real input focus.
	 */
	@Override
	public boolean isFocused() {
		
		return focused;
	}

	public void setFocused(boolean focused) {
		
		this.focused = focused;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setColor(focused?rectColor[1]:rectColor[0]);
		
		Rect rect = canvas.getClipBounds();
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		
		// darkening bottom edge
		int clr = 150;
		// Five lines from bottom-4 to bottom, shaded 125, 100, 75, 50 and 25 grey.
		for (int y0 = (rect.bottom - 4); y0 <= rect.bottom; y0 ++) {
			
			clr = clr - 25;
			paint.setColor(Color.rgb(clr, clr, clr));
			canvas.drawLine(rect.left, y0, rect.right, y0 , paint);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(50);
		
		paint.setColor(focused?textColor[1]:textColor[0]);
		
		Rect tr = new Rect();
		
		Typeface tf = Typeface.create("", focused?Typeface.BOLD:Typeface.NORMAL);
		paint.setTypeface(tf);
		
		paint.getTextBounds(title, 0, title.length(), tr);
		// Centred horizontally, with the baseline 3 pixels above a vertically centred box, e.g.
		// height 100 and text 36 give bottom minus 35.
		canvas.drawText(
			title, 
			rect.left + (rect.width() - tr.width()) / 2,
			rect.bottom - 3 - (rect.height() - tr.height()) / 2,
			paint);
		
	}
}
