/*
 * Draws one page indicator as a white rounded bar whose width and opacity follow a 0–1 percentage.
 * At 0 it is a centred square dot of side min(width, height); at 1 it stretches to both edges.
 * onLayout derives the geometry and finishes the paint setup, setPercentage stores the value and
 * redraws, and onDraw turns the percentage into the bar and the view alpha. setSelected maps true
 * to percentage 1 and false to 0.
 */
package com.norvarel.qukan.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norvarel.qukan.ui.R;

public class SlideItemView extends View {
  private Paint paint;
  /**
   * Expected range is 0 to 1: it is set to 0 or 1 by setSelected and to page scroll offsets by
   * SlideShowView.
   */
  float percentage;
  int dotSize = 0;
  int startX = 0;
  int endX = 0;
  int slideOffset = 0;

  public SlideItemView(Context context) {
    super(context);
    initPaint();
  }

  public SlideItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public SlideItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  public float getPercentage() {
    return percentage;
  }

  public void setPercentage(float percentage) {
    this.percentage = percentage;
    invalidate();
  }

  /**
   * Runs from every constructor while dotSize is still 0; onLayout repeats the same setup once the
   * size is known.
   */
  public void initPaint(){
    if (paint == null) paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(getResources().getColor(R.color.white));
    paint.setStrokeWidth(dotSize / 2);
    paint.setStrokeJoin(Paint.Join.ROUND);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (selected) {
      setPercentage(1.0f);
    } else {
      setPercentage(0f);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Takes the smaller side, e.g. 30x12 gives dotSize 12, startX 9, endX 21 and slideOffset 9.
    if (getHeight() > getWidth()) {
      dotSize = getWidth();
    } else {
      dotSize = getHeight();
    }
    startX = getWidth() / 2 - dotSize / 2;
    endX = startX + dotSize;
    // Equals startX, letting the pill reach both edges at percentage 1.
    slideOffset = startX;
    if (paint == null) paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(getResources().getColor(R.color.white));
    paint.setStrokeWidth(dotSize / 2);
    paint.setStrokeJoin(Paint.Join.ROUND);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (paint != null) {
      // With the 30x12 example at percentage 0.5 the bar spans 4.5 to 25.5; at 1 it spans 0 to 30,
      // and the clamps keep it inside the view.
      float startX = this.startX - this.slideOffset * percentage;
      float endX = this.endX + this.slideOffset * percentage;
      if (startX < 0) {
        startX = 0;
      }
      if (endX > getWidth()) {
        endX = getWidth();
      }
      RectF rectF = new RectF(startX, 0, endX, dotSize);
      canvas.drawRoundRect(rectF, dotSize / 2, dotSize / 2, paint);
      // Opacity rises linearly from 0.4 at percentage 0 to 1.0 at percentage 1.
      setAlpha((float) (0.4 + percentage * 0.6));
    }
  }
}
