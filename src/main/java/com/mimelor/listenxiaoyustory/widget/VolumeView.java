/*
 * Draws a row of rounded bars whose heights are picked at random on every draw, giving a moving
 * sound-level icon while audio plays. onSizeChanged sizes the bars from the view width, and onDraw
 * draws them. While isPlaying is set, onDraw schedules UPDATE_ANIM 300 ms later through the
 * WeakHandler, and the callback calls postInvalidate, so each draw and its message keep each other
 * going. setPlaying starts or ends this loop with a redraw, and destory stops it for good by
 * dropping the handler.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.common.commontool.util.DensityUtil;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.WeakHandler;

/**
 * 类描述：播放音频时的音柱图标
 */
public class VolumeView extends View
{
    // 刷新页面
    private static final int UPDATE_ANIM = 111;

    // 控件的宽度
    private int mScreenWidth = 0;

    // 控件的高度
    private int mScreenHeight = 0;

    // 矩形宽度
    private int mRectWidth = 0;

    // 绘制方块画刷
    private Paint mPaint = null;

    // 矩形个数
    private int mRectCount = 4; // 默认为4个方块

    /**
     * Starts as 2 dp and is converted to pixels in every constructor; bars are inset by it to
     * leave gaps between them.
     */
    private int offset = 2; // 偏移量为2

    // 方块高度的随机系数
    private double mRandom = 0;

    // 方块背景颜色
    private int bgColor = 0;

    // 渐变色
    private LinearGradient mLinearGradient = null;

    // 是否正在播放
    private boolean isPlaying = false;

    private Context mContext = null;

    // 定时刷新UI
    private WeakHandler mHandler = null;

    /**
     * Returns true once destory has cleared mHandler, so a late message causes no redraw.
     */
    private Handler.Callback mCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if(mHandler == null)
            {
                return true;
            }

            switch(msg.what)
            {
                case UPDATE_ANIM:
                    postInvalidate();
                    break;
            }

            return false;
        }
    };

    public VolumeView(Context context)
    {
        super(context);
        mContext = context;
        mHandler = new WeakHandler(mCallback);
        initPaint();
        offset = DensityUtil.dpTopx(mContext, offset);
    }

    public VolumeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mHandler = new WeakHandler(mCallback);

        // Index 0 is the bar count, 1 the playing flag and 2 the color. bgColor is read before
        // initPaint so the paint gets the XML color; the other constructors keep the field
        // defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VolumeView);

        bgColor = ta.getColor(2, bgColor);

        isPlaying = ta.getBoolean(1, isPlaying);

        mRectCount = ta.getInt(0, mRectCount);

        mContext = context;

        initPaint();

        // 对offset进行dp->px单位转换
        offset = DensityUtil.dpTopx(mContext, offset);

        ta.recycle();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mHandler = new WeakHandler(mCallback);
        initPaint();
        offset = DensityUtil.dpTopx(mContext, offset);
    }

    public void setPlaying(boolean isPlay)
    {
        // Redraws unless already playing and asked to keep playing, so a repeated start adds no
        // extra redraw. A start triggers onDraw, which schedules the loop; a stop gives one last
        // frame that does not reschedule.
        if(!(this.isPlaying && isPlay))// 已在播放且继续播放时不重复刷新
        {
            this.isPlaying = isPlay;
            postInvalidate();
        }

        this.isPlaying = isPlay;
    }

    public void updatePlayStatus(boolean isPlay)
    {
        // Only sets the flag without redrawing, so the loop starts or stops only at the next draw
        // that happens for another reason.
        this.isPlaying = isPlay;
    }

    /**
     * 初始化画笔
     */
    private void initPaint()
    {
        // 实例化笔刷
        mPaint = new Paint();

        // 设置背景颜色
        mPaint.setColor(bgColor);
    }

    /**
     * 根据控件大小，调整画布元素的大小及属性
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        mScreenWidth = w; // 获取控件宽度
        mScreenHeight = h; // 获取控件高度

        // Up to four bars share 80% of the width, and more bars share 60%; for example, width 100
        // with 4 bars gives 20 px each, and with 6 bars 10 px each.
        if(mRectCount <= 4)
        {
            mRectWidth = (int) (mScreenWidth * 0.8 / mRectCount); // 设置矩形宽度
        }
        else
        {
            mRectWidth = (int) (mScreenWidth * 0.6 / mRectCount); // 设置矩形宽度
        }

        // 渐变色，使其好看
        mLinearGradient = new LinearGradient(0, 0, mRectWidth, mScreenHeight, bgColor, bgColor, Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 初始化每个矩形的大小，位置
        for(int i = 0; i < mRectCount; i++)
        {
            // 使View控件可以高度随机变化，模拟音波
            mRandom = Math.random();
            // top falls in [0, h/2), so each bar is between half and all of the view height; with
            // h=40 and random 0.5, top is 10 and the bar is 30 tall.
            float top = (float) (mScreenHeight * mRandom / 2);

            // Bars start 20% of the width in. Up to four bars are inset by offset on both sides,
            // and more bars only on the left. For example, width 100, 4 bars and offset 4 make the
            // first bar span 24 to 36.
            if(mRectCount <= 4)
            {
                // 调整矩形位置
                RectF mRect = new RectF((float) (mScreenWidth * 0.4 / 2 + mRectWidth * i + offset), top,
                        (float) (mScreenWidth * 0.4 / 2 + mRectWidth * (i + 1) - offset), mScreenHeight);

                // 绘制矩形的圆角及绘制画刷
                canvas.drawRoundRect(mRect, 5, 5, mPaint);
            }
            else
            {
                // 调整矩形位置
                // 设置偏移
                RectF mRect = new RectF((float) (mScreenWidth * 0.4 / 2 + mRectWidth * i + offset), top,
                        (float) (mScreenWidth * 0.4 / 2 + mRectWidth * (i + 1)), mScreenHeight);

                // 绘制矩形的圆角及绘制画刷
                canvas.drawRoundRect(mRect, 5, 5, mPaint);
            }
        }

        if(isPlaying && mHandler != null)
        {
            // Removing first keeps at most one pending UPDATE_ANIM, so repeated draws do not stack
            // timers.
            mHandler.removeMessages(UPDATE_ANIM);
            mHandler.sendEmptyMessageDelayed(UPDATE_ANIM, 300);
        }
    }

    public void destory()
    {
        if(mHandler != null)
        {
            // After this, onDraw no longer schedules frames and the callback ignores messages;
            // nothing recreates the handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
