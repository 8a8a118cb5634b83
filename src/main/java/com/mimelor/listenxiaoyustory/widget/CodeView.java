/*
 * setCode copies the characters, fills arrays with random angles, colours and noise line ends,
 * then invalidates. onDraw only reads those arrays: it lays the characters out in equal slots
 * across the width and scales the stored line ends to the current size. reSet is the same call
 * under another name.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws the characters of the unlock captcha side by side, each slightly rotated and coloured, over
 * a light background crossed by a few noise lines. The random look is chosen once per code, so
 * redraws do not change it.
 */
public class CodeView extends View {

    private static final int LINE_COUNT = 4;

    private final Random mRandom = new Random();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> mCode = new ArrayList<String>();
    /**
     * One entry per character, in degrees; setCode keeps it the same length as mCode.
     */
    private float[] mAngles = new float[0];
    private int[] mColors = new int[0];
    // Noise lines as start and end points, in fractions of the view's width and height.
    private float[] mLines = new float[LINE_COUNT * 4];

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mLinePaint.setStrokeWidth(2);
    }

    /**
     * Shows the given characters, one per slot, with a new random look.
     */
    public void setCode(List<String> code) {
        // The copy keeps later changes to the caller's list from altering what is drawn.
        mCode = new ArrayList<String>(code);
        mAngles = new float[mCode.size()];
        mColors = new int[mCode.size()];
        for (int i = 0; i < mCode.size(); i++) {
            // nextInt(41) - 20 gives a whole-degree tilt from -20 to 20.
            mAngles[i] = mRandom.nextInt(41) - 20;
            mColors[i] = randomDarkColor();
        }
        for (int i = 0; i < mLines.length; i++) {
            mLines[i] = mRandom.nextFloat();
        }
        invalidate();
    }

    /**
     * Replaces the shown characters after the user asked for a new code.
     */
    public void reSet(List<String> code) {
        setCode(code);
    }

    private int randomDarkColor() {
        // Each channel stays below 150, well under the background's 238, so the text is always
        // darker than the background.
        return Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(238, 238, 238));

        int count = mCode.size();
        if (count > 0) {
            float slot = (float) width / count;
            // Example: width 400 with four characters gives 100-pixel slots; with a height of 60
            // the text size is 60 * 0.7 = 42.
            mTextPaint.setTextSize(Math.min(slot, height) * 0.7f);
            // Vertical centre of the glyphs: the baseline sits below the middle by half the
            // ascent+descent span.
            float baseline = height / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            for (int i = 0; i < count; i++) {
                float centerX = slot * i + slot / 2f;
                mTextPaint.setColor(mColors[i]);
                canvas.save();
                // Each character turns about its own slot centre, and save and restore keep the
                // rotations from adding up.
                canvas.rotate(mAngles[i], centerX, height / 2f);
                canvas.drawText(mCode.get(i), centerX, baseline, mTextPaint);
                canvas.restore();
            }
        }

        // Lines are drawn after the text so they cross it; their colours depend only on the index,
        // running from (100,100,200) for the first to (190,100,110) for the fourth, at alpha 120.
        for (int i = 0; i < LINE_COUNT; i++) {
            mLinePaint.setColor(Color.argb(120, 100 + i * 30, 100, 200 - i * 30));
            canvas.drawLine(mLines[i * 4] * width, mLines[i * 4 + 1] * height,
                    mLines[i * 4 + 2] * width, mLines[i * 4 + 3] * height, mLinePaint);
        }
    }
}
