/*
 * Draws text over a rounded, translucent bar whose width grows with ratio. Callers set
 * firstCharacterIndex and ratio before a redraw. changeColorToSolo and changeColorToDuet pick one
 * of two text and bar color pairs, and draw uses whichever pair was chosen last.
 */
package com.zenrotro.timedtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

	int firstCharacterIndex;
	double ratio;
	float karakeFactor =0;
 
	int textColor = Color.argb(255, 0, 204, 255);  
	int hightligthColor = Color.argb(70, 0, 255, 0); 
	
	int textColorDuet = Color.argb(255, 204, 100, 255);
	int hightligthColorDuet = Color.argb(70, 255, 100, 0);
	
	int finalColor = textColor;
	int finalColorHighLight = hightligthColor;
	
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {

		// The bar covers the text from start to firstCharacterIndex in full, then the rest (plus 5
		// px) scaled by ratio: a 100 px tail rounds to 105, and at ratio 0.5 that is 52.5, cast to
		// 52.
		RectF rect = new RectF(x, top, 
				( x+ MeasureText(paint, text,start , firstCharacterIndex) + 
				(int)(Math.round(MeasureText(paint, text,firstCharacterIndex, Math.min(end+1, text.length()))+ 5)*ratio) ), bottom);
		
		paint.setColor(finalColorHighLight);
		
		canvas.drawRoundRect (rect, 12, 12, paint); 
		
		
		paint.setColor(finalColor);
		canvas.drawText(text, start, Math.min(end+1, text.length()), x, y, paint);
	}
	
	public void changeColorToSolo(){
		finalColor = textColor;
		finalColorHighLight = hightligthColor;
	}
	
	public void changeColorToDuet(){
		finalColor = textColorDuet;
		finalColorHighLight = hightligthColorDuet;
	}
	
	

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {

		// Reports the plain text width and leaves fm untouched, so the span takes the same room in
		// layout as unstyled text.
		return Math.round(MeasureText(paint, text, start, end));
	}

	private float MeasureText(Paint paint, CharSequence text, int start, int end) {
		return paint.measureText(text, start, end);
	}
	
	
	public void setRatio(double ratio){
		this.ratio = ratio;
	}
	public void setFirstCharacterIndex(int firstCharacterIndex){
		this.firstCharacterIndex = firstCharacterIndex;
	}

}
