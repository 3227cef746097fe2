/*
 * Draws a rectangle that fills left to right with the progress color in proportion to mProgress /
 * mMax, with a centered text label on top. Setters store a value under the object lock and call
 * postInvalidate, so they can be called off the UI thread and the next onDraw picks up the change.
 * In percentage mode the label is rebuilt from the progress on each draw; setText leaves that
 * mode.
 */
package cc.sp.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ButtonProgress extends View{

	private Paint mMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    private int mMaxColor;
    private int mProgressColor;
    private int mTextColor;
    private boolean mShowPercentage;
    
    private long mProgress;
    private long mMax = 100;
    private String mText = "";
    
    public ButtonProgress(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor preview the colors stay 0 and the label stays empty.
        if(!isInEditMode()) {
            mMaxColor = Color.parseColor("#C7C7C7");
            mProgressColor = Color.parseColor("#FFCC00");
            mTextColor = Color.parseColor("#FFFFFF");
            mText = "下载";
        }
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        mMaxPaint.setColor(mMaxColor);
        mProgressPaint.setColor(mProgressColor);
        mTextPaint.setColor(mTextColor);

        int w = getWidth() + getPaddingLeft() + getPaddingRight();
        int h = getHeight() + getPaddingTop() + getPaddingBottom();
        // With zero progress the whole bar is painted in the progress color, so a fresh or reset
        // button looks filled; once progress moves, the grey max color becomes the background.
        if (mProgress == 0) {
        	canvas.drawRect(0, 0, w, h, mProgressPaint);
        }else {
        	canvas.drawRect(0, 0, w, h, mMaxPaint);
		}
        // Example: progress 30, max 100 and width 200 give x = 60, so the first 60 pixels are
        // filled. Progress above max fills past the width.
        float x = (((float)mProgress) / mMax) * w;
        canvas.drawRect(0, 0, x, h, mProgressPaint);

        // Calculate width and height of the text
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight())/2f;
        // Text size is half the view height.
        mTextPaint.setTextSize(getHeight()/2);
        // The cast truncates toward zero: progress 2 of max 3 gives 66, not 67.
        int currPercent = (int)((((float)mProgress) / mMax) * 100);  

        if (mShowPercentage) mText = currPercent + "%";

        float percentageTextWidth = mTextPaint.measureText(mText);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline sits at the rounded-up distance from the font top to its descent, so the
        // text starts at the top edge of the view.
        int percentageTextHeight = (int) Math.ceil(fm.descent - fm.top);       

        canvas.drawText(mText, left - percentageTextWidth/2,  percentageTextHeight,  mTextPaint);
	}
    
    /**
     * Does not invalidate; the switch shows on the next redraw, for example after setProgress.
     */
    public synchronized void showPercentage(){
        mShowPercentage = true;
    }

    public synchronized int getMaxColor() {
        return mMaxColor;
    }

 
    public synchronized void setMaxColor(int maxColor) {
        this.mMaxColor = maxColor;
        postInvalidate();
    }

  
    public synchronized int getProgressColor() {
        return mProgressColor;
    }

    public synchronized void setProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
        postInvalidate();
    }

    public synchronized int getTextColor() {
        return mTextColor;
    }

    public synchronized void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        postInvalidate();
    }

    public synchronized long getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(long mProgress) {
        this.mProgress = mProgress;
        postInvalidate();
    }

    public synchronized long getMax() {
        return mMax;
    }

    public synchronized void setMax(long mMax) {
        this.mMax = mMax;
        postInvalidate();
    }

    public synchronized String getText() {
        return mText;
    }

    public synchronized void setText(String mText) {
        // Turns off percentage mode, since onDraw would otherwise overwrite the given text.
        mShowPercentage = false;
        this.mText = mText;
        postInvalidate();
    }
    
    /**
     * Returns to the filled look of zero progress and the default progress color; the label and
     * max color are left as they are.
     */
    public void reset() {
		setProgress(0);
		setProgressColor(Color.parseColor("#FFCC00"));
	}
}
