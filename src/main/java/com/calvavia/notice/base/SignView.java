/*
 * A signature pad: touch events are added to one Path, which onDraw strokes in black at width 6.
 * reset clears the Path. getSign renders the whole view to JPEG bytes. onTouch gets events only
 * while this view is set as a touch listener.
 */
package com.calvavia.notice.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class SignView extends View implements View.OnTouchListener, View.OnClickListener {
	
	private Path path = new Path();
	
	public SignView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public SignView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SignView(Context context){
		super(context);
		path.reset();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		// A new Paint is created on every draw, so the stroke style is fixed here and not stored.
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(6);
		
		canvas.drawPath(path, paint);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		// DOWN starts a new subpath at the finger, so separate strokes do not join. MOVE extends
		// the subpath and redraws. Returning false also passes each event to the view's own
		// onTouchEvent.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			path.moveTo(event.getX(), event.getY());
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			path.lineTo(event.getX(), event.getY());
			invalidate();
		}
		return false;
	}
	
	@Override
	public void onClick(View v){
	}
	
	public void reset(){
		path.reset();
		invalidate();
	}
	
	/**
	 * Returns null when nothing has been drawn, or when capture fails, for example if
	 * getDrawingCache returns null. Otherwise the snapshot covers the whole view, including the
	 * background, at JPEG quality 100.
	 */
	public byte[] getSign() {
		byte[] agreeImg = null;
			
		if(path == null || path.isEmpty())
			return null;
		
		try {
			setDrawingCacheEnabled(true);
			Bitmap b = this.getDrawingCache();
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, aos);
			agreeImg = aos.toByteArray();
			aos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return agreeImg;
	}
	
	
}
