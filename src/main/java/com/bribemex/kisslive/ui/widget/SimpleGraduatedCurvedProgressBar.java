/*
 * Draws a shallow 30° arc across the view's width, with a glowing progress segment and, for each
 * level, a label pair and a dot or star along the arc. setDataSource loads the pairs (first text
 * below the arc, second above), a reversed copy for right-to-left layout, the achieved level and a
 * clamped fill fraction. onMeasure derives the circle center and radius from the width. onDraw
 * combines that geometry with the level state and mirrors level indices when the layout direction
 * is RTL.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import cn.dranovel.other.utils.SimpleDensityTools;

import com.bribemex.kisslive.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class SimpleGraduatedCurvedProgressBar extends View {

    private static final String TAG = "SimpleGraduatedCurvedProgressBar";

    /**
     * The arc runs from 75° to 105° in canvas angles, measured clockwise from the positive x axis
     * with y pointing down. So 90° is the lowest point of the circle and 105° is the left end.
     */
    private final int SWEEP_ANGLE = 30, START_ANGLE = 75;
    private float mCircleCenterX;
    private float mCircleCenterY;
    private float mRadius;
    private Paint mArcPaint;
    private Paint mCurPaint;
    private Paint mTextPaint;

    private Bitmap mStarBitmap;
    private final int fillColorOfSolid = Color.parseColor("#FFFABC");
    private final int borderColorOfSolid = Color.parseColor("#735740");
    private final int fillColorOfHollow = Color.parseColor("#4A3323");
    private final int borderColorOfHollow = Color.parseColor("#E6D7AC");


    //默认属性设置 ，如果有需要可以通过属性设置，暂时没做
    private float mArcStrokeWidth = 2f;//弧的宽度
    /**
     * These sizes start in dp and hold pixels once initData has converted them.
     */
    private float mProgressStrokeWidth = 4f;//进度的宽度

    private float mLabelPaddingTop = 7f;// 刻度文字离弧的高度
    private float mLabelPaddingBottom = 10f;// 刻度文字离view底部的高度

    private float mLabelTextSize = 11f;// 刻度文字大小


    //数据
    private final List<Pair<String, String>> mLevelItems = new ArrayList<>();//刻度数据源
    private final List<Pair<String, String>> mLevelItemsForRTL = new ArrayList<>();//刻度数据源
    private int mLevelLen = 5;// 刻度长度
    /**
     * One-based level in left-to-right order, where 0 means none; onDraw mirrors it for RTL.
     */
    private int mAchievedMaxLevel = 0;// 成就的最高等级
    private int mCurrentHighlightLevel = 0;// 当前高亮的等级
    private float mProgressPercent = 0f;// 进度占比

    public SimpleGraduatedCurvedProgressBar(Context context) {
        super(context);
        initData(context, null);
    }


    /**
     * Resolves one dimension from its spec. EXACTLY takes the given size, AT_MOST takes the
     * smaller of the default and the limit, and anything else takes the default; for example,
     * AT_MOST 80 px with a 300 px default gives 80.
     */
    private int measureHandler(int measureSpec, int defaultSize) {
        int measuredSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            measuredSize = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            measuredSize = Math.min(defaultSize, size);
        } else {
            measuredSize = defaultSize;
        }
        return measuredSize;
    }


    /**
     * Converts the dp defaults to pixels in place and builds the three paints. Each constructor
     * calls it once, and a second call would convert the already-converted values again.
     */
    public void initData(Context context, AttributeSet attrs) {
        mStarBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.star_for_level_seek_bar);
        /*
            计算不同密度的手机上要实现类似的效果，需要做适配
         */
        mProgressStrokeWidth = SimpleDensityTools.dpToPx(mProgressStrokeWidth);
        mLabelPaddingTop = SimpleDensityTools.dpToPx(mLabelPaddingTop);
        mLabelPaddingBottom = SimpleDensityTools.dpToPx(mLabelPaddingBottom);
        mLabelTextSize = SimpleDensityTools.dpToPx(mLabelTextSize);
        mArcStrokeWidth = SimpleDensityTools.dpToPx(mArcStrokeWidth);

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);//描边
        mArcPaint.setStrokeWidth(mArcStrokeWidth);//设置宽度
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setTextSize(52);

        mCurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurPaint.setAntiAlias(true);
        mCurPaint.setStyle(Paint.Style.STROKE);
        mCurPaint.setStrokeWidth(mProgressStrokeWidth);
        // A SOLID blur of radius 30 adds a glow outside the progress stroke while the stroke
        // itself stays opaque.
        mCurPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));
        mCurPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);//描边
        mTextPaint.setTextSize(mLabelTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            //绘制弧
            RectF rectF = new RectF(mCircleCenterX - mRadius, mCircleCenterY - mRadius, mCircleCenterX + mRadius, mCircleCenterY + mRadius);

            int[] colors = new int[]{ColorUtils.setAlphaComponent(Color.rgb(246, 210, 160), 0), Color.argb(255, 246, 210, 160), ColorUtils.setAlphaComponent(Color.rgb(246, 210, 160), 0)};
            float[] position = new float[]{0, 0.5f, 1};

            // The base arc fades from transparent at the left edge to opaque at mid-width and back
            // to transparent at the right edge.
            LinearGradient linearGradientStroke = new LinearGradient(0, 0, getWidth(), 0, colors, position, Shader.TileMode.CLAMP);
            mArcPaint.setShader(linearGradientStroke);

            List<Pair<String, String>> levelItems = isRTL ? mLevelItemsForRTL : mLevelItems;
            // RTL mirrors the highlight: 0 stays 0, and any other level becomes mLevelLen - level
            // + 1, so with 5 levels, level 2 maps to 4.
            int currentHighlightLevel = isRTL ? (mCurrentHighlightLevel == 0) ? 0 : (mLevelLen - mCurrentHighlightLevel) + 1 : mCurrentHighlightLevel;
            // The achieved level is mirrored the same way when it lies within 1..mLevelLen. A
            // value above mLevelLen is kept as is and later marks every level achieved.
            int achievedMaxLevel = isRTL ? ((mAchievedMaxLevel == 0) ? 0 : ((mAchievedMaxLevel <=  mLevelLen) ?  (mLevelLen-mAchievedMaxLevel)+1: mAchievedMaxLevel)) : mAchievedMaxLevel;
            // With no items, only the base arc is drawn. The guard matters because mLevelLen
            // starts at 5 before any data is set.
            if (!levelItems.isEmpty()) {
                // Progress as degrees of the 30° sweep: 0.4 gives firstStop 12 and lastStop 18.
                float firstStop = mProgressPercent * SWEEP_ANGLE;
                float lastStop = SWEEP_ANGLE - firstStop;

                // 绘制底弧
                canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);

                //绘制进度的弧
                if (mProgressPercent > 0) {
                    // Alpha ramp from transparent at the start edge to opaque at fraction
                    // mProgressPercent of the width, staying opaque beyond it. The start edge is
                    // the right one in RTL.
                    Shader shader = new LinearGradient(isRTL ? getWidth() : 0, 0, isRTL ? 0 : getWidth(), 0, new int[]{ColorUtils.setAlphaComponent(Color.rgb(246, 210, 160), 0), Color.argb(255, 246, 210, 160)}, new float[]{0, mProgressPercent}, Shader.TileMode.CLAMP);
                    //用于做进度条的颜色渐变效果，颜色渐变与透明度渐变叠加实现进度的效果。
                    Shader shader1 = new LinearGradient(isRTL ? getWidth() : 0, 0, isRTL ? 0 : getWidth(), getHeight(), new int[]{0xFFD5A547, 0xFFFFE772}, new float[]{0, mProgressPercent}, Shader.TileMode.CLAMP);//渐变色

                    ComposeShader uvShader = new ComposeShader(shader1, shader, PorterDuff.Mode.MULTIPLY);//着色叠加

                    mCurPaint.setShader(uvShader);
                    // LTR draws from 105° - firstStop to 105°, filling from the left end; RTL
                    // starts at 75° and fills from the right. With 0.4, LTR covers 93° to 105°.
                    canvas.drawArc(rectF, isRTL ? START_ANGLE : lastStop + START_ANGLE, firstStop, false, mCurPaint);//开始绘制
                }
                // 开始绘制刻度文字
                mTextPaint.setTextSize(SimpleDensityTools.spToPx(11));
                // Measured at 11sp once per frame. This height sets both label offsets, even for
                // labels drawn at 8sp.
                Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
                float textHeight = fontMetrics.bottom - fontMetrics.top;
                for (int i = 1; i < mLevelLen + 1; i++) {
                    int alpha;
                    // Only the highlighted level reaches alpha 100, since the other branches top
                    // out at 90. So the later alpha == 100 checks pick out exactly the highlight.
                    if (i == currentHighlightLevel) {
                        alpha = 100;
                    } else {
                        // Other levels brighten from 60 toward 90 up to the middle, then dim
                        // toward 50. With 4 levels the alphas are 60, 90, 90, 50; with 5 they are
                        // 60, 75, 90, 70, 50.
                        if (mLevelLen % 2 == 0) {
                            if (i > (mLevelLen) / 2) {
                                alpha = 90 - ((i - (mLevelLen) / 2 - 1) * 40 / Math.max(1, ((mLevelLen) / 2) - 1));
                            } else {
                                alpha = 60 + (((i - 1) * 30) / Math.max(1, ((mLevelLen) / 2) - 1));
                            }
                        } else {
                            if (i > (mLevelLen) / 2) {
                                alpha = 90 - ((i - (mLevelLen) / 2 - 1) * 40 / Math.max(1, (mLevelLen) / 2));
                            } else {
                                alpha = 60 + (((i - 1) * 30) / ((mLevelLen) / 2));
                            }
                        }
                    }
                    // The percent is scaled to 0..255 and placed in the top byte over white: 60
                    // gives 153, so the color is 0x99FFFFFF.
                    int valueAlpha = (alpha * 255 / 100) << 24 | 0xFFFFFF;
                    mTextPaint.setColor(valueAlpha);
                    mTextPaint.setTextSize(alpha == 100 ? SimpleDensityTools.spToPx(11) : SimpleDensityTools.spToPx(8));
                    mTextPaint.setTypeface(alpha == 100 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                    // Splits the 30° sweep into mLevelLen + 1 gaps, with i = 1 nearest the 105°
                    // end. For example, 5 levels give a 5° step: i = 1 sits at 100° and i = 5 at
                    // 80°.
                    float x = (float) (mCircleCenterX + mRadius * Math.cos(Math.toRadians(START_ANGLE + (mLevelLen + 1 - i) * SWEEP_ANGLE * 1.0f / (mLevelLen + 1))));
                    float y = (float) (mCircleCenterY + (mRadius * Math.sin(Math.toRadians(START_ANGLE + (mLevelLen + 1 - i) * SWEEP_ANGLE * 1.0f / (mLevelLen + 1)))));
                    // Moves from the arc point down past the padding, so the first label sits
                    // below the arc.
                    y = y + mLabelPaddingTop + textHeight - fontMetrics.bottom;
                    canvas.drawText(levelItems.get(i - 1).getFirst(), x, y, mTextPaint);

                    mTextPaint.setTextSize(SimpleDensityTools.spToPx(8));
                    mTextPaint.setTypeface(Typeface.DEFAULT);
                    // The second label's baseline ends up mLabelPaddingTop plus fontMetrics.bottom
                    // above the arc point.
                    y = y - mLabelPaddingTop * 2 - textHeight;
                    canvas.drawText(levelItems.get(i - 1).getSecond(), x, y, mTextPaint);
                    float bitmapY = (float) (mCircleCenterY + (mRadius * Math.sin(Math.toRadians(START_ANGLE + (mLevelLen + 1 - i) * SWEEP_ANGLE * 1.0f / (mLevelLen + 1)))));
                    if (i == currentHighlightLevel) {
                        x = x - (mStarBitmap.getWidth() / 2);
                        bitmapY = bitmapY - (mStarBitmap.getHeight() / 2);
                        canvas.drawBitmap(mStarBitmap, x, bitmapY, null);
                    } else {
                        // LTR marks levels up to the achieved one; RTL marks those from the
                        // mirrored level onward. With 5 levels and level 2 achieved, LTR fills i =
                        // 1 and 2, and RTL fills i = 4 and 5.
                        boolean isAchieved = isRTL ? (achievedMaxLevel != 0) && (i >= achievedMaxLevel || achievedMaxLevel > mLevelLen) : i <= achievedMaxLevel;
                        // 绘制小圆圈
                        float radius = SimpleDensityTools.dpToPx(2.5f);
                        float strokeWidth = SimpleDensityTools.dpToPx(0.5f);
                        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        dotPaint.setStyle(Paint.Style.FILL);
                        dotPaint.setColor(isAchieved ? fillColorOfSolid : fillColorOfHollow);
                        canvas.drawCircle(x, bitmapY, radius, dotPaint);
                        // 绘制小圆圈Stoke
                        dotPaint.setStyle(Paint.Style.STROKE);
                        dotPaint.setStrokeWidth(strokeWidth);
                        dotPaint.setColor(isAchieved ? borderColorOfSolid : borderColorOfHollow);
                        canvas.drawCircle(x, bitmapY, radius, dotPaint);
                    }
                }
            } else {//为空直接绘制一个弧
                // 绘制底弧
                canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultDimension = SimpleDensityTools.dpToPx(100);

        int measuredWidth = measureHandler(widthMeasureSpec, defaultDimension);
        measureHandler(heightMeasureSpec, defaultDimension);
        //        计算半径
        mCircleCenterX = measuredWidth / 2;
        // The radius puts the 75° and 105° ends on the view's right and left edges. cos 75° is
        // about 0.259, so a 300 px width gives a radius near 580.
        mRadius = mCircleCenterX / ((float) Math.cos(Math.toRadians(START_ANGLE)));
        // The center sits above the view, so both arc ends rest mArcStrokeWidth + 5 px below the
        // top. The middle dips a further radius times (1 - sin 75°), about 20 px for that radius.
        mCircleCenterY = -mRadius * ((float) Math.sin(Math.toRadians(START_ANGLE))) + (mArcStrokeWidth + 5);

        mTextPaint.setTextSize(mLabelTextSize);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Arc bottom plus stroke, label paddings and one line measured with the label text
        // size.
        setMeasuredDimension(measuredWidth, (int) (mCircleCenterY + mRadius + mArcStrokeWidth + mLabelPaddingTop + mLabelPaddingBottom + textHeight));
    }


    public SimpleGraduatedCurvedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
    }

    public SimpleGraduatedCurvedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context, attrs);

    }


    public void setRtl(boolean isRTL) {
    }


    /**
     * Stored as a left-to-right index with no clamping; onDraw mirrors it for RTL.
     */
    public void setAchievedMaxLevel(int maxLevel) {
        this.mAchievedMaxLevel = maxLevel;
        invalidate();
    }

    /**
     * One-based, like the achieved level. A value of 0, or any value outside 1..mLevelLen, leaves
     * every level unhighlighted.
     */
    public void setCurrentHighlightLevel(int currentHighlightLevel) {
        this.mCurrentHighlightLevel = currentHighlightLevel;
        invalidate();
    }

    /**
     * Clears both lists, copies the items, builds the reversed copy and clamps the progress. Null
     * or empty input sets the level count and achieved level to 0. The highlight level is left as
     * it was.
     */
    public void setDataSource(List<Pair<String, String>> items, float progressLevelPercent, int achievedMaxLevel) {
        mLevelItems.clear();
        mLevelItemsForRTL.clear();
        mAchievedMaxLevel = 0;
        if (items == null || items.isEmpty()) {
            mLevelLen = 0;
        } else {
            mLevelItems.addAll(items);
            mLevelLen = items.size();
            mAchievedMaxLevel = achievedMaxLevel;
            int i = mLevelItems.size() - 1;
            for (; i >= 0; i--) {
                mLevelItemsForRTL.add(mLevelItems.get(i));
            }
        }
        // Clamped to 0..1: 1.3 becomes 1 and -0.2 becomes 0.
        if (progressLevelPercent < 0) {
            progressLevelPercent = 0;
        } else if (progressLevelPercent > 1) {
            progressLevelPercent = 1;
        }
        this.mProgressPercent = progressLevelPercent;
        invalidate();
    }

    public void setProgressPercent(float progressLevelPercent) {
        if (progressLevelPercent < 0) {
            progressLevelPercent = 0;
        } else if (progressLevelPercent > 1) {
            progressLevelPercent = 1;
        }
        this.mProgressPercent = progressLevelPercent;
        invalidate();
    }
}
