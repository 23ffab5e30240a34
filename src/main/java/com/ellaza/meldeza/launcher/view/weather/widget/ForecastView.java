/*
 * Draws a multi-day forecast as evenly spaced columns. Each column holds a day label and icon at
 * the top, a night icon and label mirrored at the bottom, and between them a high-temperature
 * point on a yellow curve and a low-temperature point on a blue curve. setData builds the label
 * layouts, stores the temperature and icon lists and clears the cached geometry. onDraw then calls
 * curve, whose first pass measures the view, maps temperatures to y positions through calculate,
 * records the points and builds smooth paths with calculateBezier. Later passes reuse those points
 * and paths until setData runs again.
 */
package com.ellaza.meldeza.launcher.view.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fgfda.android.launcher.R;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//天气预报控件：绘制白天/夜间的文字、图标和温度曲线
public class ForecastView extends View {

    /**
     * Stroke paint for curves and segments; its color is set just before each use, and it is also
     * passed when drawing bitmaps.
     */
    private Paint mPaint;

    /**
     * Both margins stay 0 in this class, so they add nothing to the layout formulas below.
     */
    private static int sMarginHor = 0;

    private static int sMarginVer = 0;

    private List<Float> dayTemperature;

    private List<Integer> dayIcon;

    private List<Integer> nightIcon;

    private List<Float> nightTemperature;

    /**
     * Fraction of the neighbouring-point span used to place Bezier control points; 0 would give
     * straight segments.
     */
    private float lineSmoothness = 0.16f;

    private TextPaint whitePaint;

    private Paint mPaintRect;

    private TextPaint grayPaint;

    /**
     * One-character layout whose height reserves a line of room for temperature text above the
     * highest and below the lowest point.
     */
    private StaticLayout mLayoutOne;

    /**
     * Column width in pixels, measured once in the constructor from a three-character sample.
     */
    private float mLength;

    private Paint mPointPaint;

    private TextPaint mTextPaint;

    private List<StaticLayout> layoutsDay;
    private List<StaticLayout> layoutsNight;

    /**
     * Shows at most one decimal, e.g. 23.0 becomes "23" and 18.5 stays "18.5".
     */
    private DecimalFormat df = new DecimalFormat("####.#");

    /**
     * min is the lowest night temperature and per the pixels per degree; both are set by calculate
     * and read when mapping temperatures to y.
     */
    private float min;

    private float per;

    /**
     * Gap between adjacent columns, so column i starts at (mLength + blankHor) * i.
     */
    private int blankHor;

    private int viewHeight;

    private int viewWidth;

    private int oneTextH;

    /**
     * False after setData and true after the first draw; while true, the measured sizes, points
     * and paths are reused instead of recomputed.
     */
    private boolean isDraw;

    private Path highPath;

    private Path lowPath;

    /**
     * Screen points of the day (high) and night (low) temperatures, filled only on the first draw
     * after setData.
     */
    private List<PointF> mPointHigh;

    private List<PointF> mPointLow;

    /**
     * Area behind the second column, filled with a background image.
     */
    private RectF rectToday;

    private int marginWordNImg;

    private int textH;

    /**
     * Number of columns: the smaller of the day and night label counts. The temperature and icon
     * lists must have at least this many entries.
     */
    private int showLines;

    public ForecastView(Context context) {
        this(context, null);
    }

    public ForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);

        mPaintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRect.setStyle(Paint.Style.FILL);
        mPaintRect.setColor(Color.WHITE);
        mPaintRect.setAlpha(50);

        grayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(Color.parseColor("#808080"));
        grayPaint.setTextSize(WeatherUtil.dp2px(12));

        whitePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setTextSize(WeatherUtil.dp2px(12));

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointPaint.setStrokeWidth(WeatherUtil.dp2px(8));

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(WeatherUtil.dp2px(12));
        mTextPaint.setColor(Color.WHITE);

        highPath = new Path();
        lowPath = new Path();
        mPointHigh = new ArrayList<PointF>();
        mPointLow = new ArrayList<PointF>();

        // Width of the three-character sample sets the column width and the wrap width for every
        // label.
        mLength = mTextPaint.measureText("三个字");
        mLayoutOne = new StaticLayout("天", mTextPaint, (int) (mTextPaint.measureText("一")), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

        rectToday = new RectF();

        marginWordNImg = (int) WeatherUtil.dp2px(2);

    }

    /**
     * Builds one centered label layout per entry, wrapped to the column width, then resets the
     * cached points and isDraw so the next draw recomputes everything. An empty or null list
     * throws; the catch below handles that.
     */
    public void setData(List<String> day, List<String> night, List<Float> dayTemperature, List<Float> nightTemperature, List<Integer> dayIcon, List<Integer> nightIcon) {
        try {
            layoutsDay = new ArrayList<StaticLayout>();
            layoutsNight = new ArrayList<StaticLayout>();

            layoutsDay.add(new StaticLayout(day.get(0), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true));
            layoutsNight.add(new StaticLayout(night.get(0), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true));

            int daySize = day.size();
            for (int i = 1; i < daySize; i++) {
                layoutsDay.add(new StaticLayout(day.get(i), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true));
            }

            int nightSize = night.size();
            for (int i = 1; i < nightSize; i++) {
                layoutsNight.add(new StaticLayout(night.get(i), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true));
            }

            showLines = Math.min(daySize, nightSize);
            this.dayTemperature = dayTemperature;
            this.nightTemperature = nightTemperature;
            this.dayIcon = dayIcon;
            this.nightIcon = nightIcon;
            mPointHigh = new ArrayList<PointF>();
            mPointLow = new ArrayList<PointF>();
            isDraw = false;
            invalidate();
        } catch (Exception e) {
            // onDraw checks only layoutsDay, so emptying it here suppresses drawing even when
            // layoutsDay already received an entry before night.get(0) failed.
            layoutsDay = new ArrayList<StaticLayout>();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has produced at least one day label.
        if ((layoutsDay == null) || (layoutsDay.size() == 0)) {
            return;
        }

        curve(canvas);
    }

    /**
     * Straight-segment variant of curve. It takes 200 scaled units off the height and joins each
     * point to the previous one with a line.
     */
    private void line(Canvas canvas) {

        if (!isDraw) {
            try {
                viewWidth = getWidth();
                viewHeight = getHeight() - ScaleCalculator.getInstance().scaleWidthOrHeight(200);
            } catch (Exception e) {}
            // Spreads the space left after all columns over the gaps between them; e.g. width
            // 1000, mLength 108, 5 columns gives (1000 - 540) / 4 = 115.
            blankHor = (int) ((viewWidth - sMarginHor * 2 - mLength * showLines) / (showLines - 1));
            textH = layoutsNight.get(0).getHeight();
            oneTextH = mLayoutOne.getHeight();
        }

        int imgHTmp = 0;
        int lowest = 0;
        int lastHX = 0;
        int lastHY = 0;
        int lastLX = 0;
        int lastLY = 0;
        for (int i = 0; i < showLines; i++) {
            canvas.save();
            canvas.translate(sMarginHor + (mLength + blankHor) * i, sMarginVer);
            layoutsDay.get(i).draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.translate(sMarginHor + (mLength + blankHor) * i, viewHeight - textH - sMarginVer);
            layoutsNight.get(i).draw(canvas);
            canvas.restore();

            Bitmap bitmapDay = getBitmap(dayIcon.get(i));
            Bitmap bitmapNight = getBitmap(nightIcon.get(i));
            int imgW = bitmapDay.getWidth();
            int imgH = bitmapDay.getHeight();
            int tmpX = (int) (sMarginHor + (mLength + blankHor) * i + (mLength / 2) - (imgW / 2));
            int tmpY1 = textH;
            int tmpY2 = viewHeight - tmpY1 - imgH - sMarginVer;
            canvas.drawBitmap(bitmapDay, tmpX, tmpY1, mPaint);
            canvas.drawBitmap(bitmapNight, tmpX, tmpY2, mPaint);

            if (imgHTmp == 0) {
                imgHTmp = imgH;
                int arcHeight = viewHeight - 2 * sMarginVer - 2 * textH - imgHTmp * 2 - oneTextH * 2;
                calculate(arcHeight);
                lowest = viewHeight - sMarginVer - textH - imgHTmp - oneTextH;
            }

            int tmpTemperatureX = (int) (sMarginHor + (mLength + blankHor) * i + (mLength / 2));
            float tmpHighY = lowest - (dayTemperature.get(i) - min) * per;
            // A zero x marks the first column, which has no previous point; real column centres
            // are at least mLength / 2 from the left.
            if (lastHX != 0) {
                mPaint.setColor(Color.parseColor("#F7C200"));
                canvas.drawLine(lastHX, lastHY, tmpTemperatureX, tmpHighY, mPaint);
                canvas.drawPoint(lastHX, lastHY, mPointPaint);
                if (i == (showLines - 1)) {
                    canvas.drawPoint(tmpTemperatureX, tmpHighY, mPointPaint);
                }
            }
            lastHX = tmpTemperatureX;
            lastHY = (int) tmpHighY;

            String highTWStr = df.format(dayTemperature.get(i)) + "°";
            float highTW = mTextPaint.measureText(highTWStr);
            float fontSpacing = mTextPaint.getFontSpacing();
            // The first column's temperature text is gray and the others are white; the color
            // stays on mTextPaint afterwards.
            if (i == 0) {
                mTextPaint.setColor(Color.parseColor("#808080"));
            } else {
                mTextPaint.setColor(Color.WHITE);
            }
            canvas.drawText(highTWStr, tmpTemperatureX - (highTW / 2), tmpHighY - 16, mTextPaint);

            float tmpLowY = lowest - (nightTemperature.get(i) - min) * per;
            if (lastLX != 0) {
                mPaint.setColor(Color.parseColor("#7BCDF2"));
                canvas.drawLine(lastLX, lastLY, tmpTemperatureX, tmpLowY, mPaint);
                canvas.drawPoint(lastLX, lastLY, mPointPaint);
                if (i == (showLines - 1)) {
                    canvas.drawPoint(tmpTemperatureX, tmpLowY, mPointPaint);
                }
            }
            lastLX = tmpTemperatureX;
            lastLY = (int) tmpLowY;

            String lowTWStr = df.format(nightTemperature.get(i)) + "°";
            float lowTW = mTextPaint.measureText(lowTWStr);

            canvas.drawText(lowTWStr, tmpTemperatureX - (lowTW / 2), tmpLowY + fontSpacing, mTextPaint);
        }

        isDraw = true;
    }

    /**
     * Draws labels, icons and temperature text on every pass. Points, paths, sizes and the
     * highlight rect are computed only while isDraw is false, so a size change without a new
     * setData keeps the old geometry.
     */
    private void curve(Canvas canvas) {
        if (!isDraw) {
            try {
                viewWidth = getWidth();
                viewHeight = getHeight();
            } catch (Exception e) {}
            blankHor = (int) ((viewWidth - sMarginHor * 2 - mLength * showLines) / (showLines - 1));
            textH = layoutsNight.get(0).getHeight();
            oneTextH = mLayoutOne.getHeight();

            // Centres the rect on column 1: it starts half a gap after column 0 and spans one
            // column pitch, so its middle is at mLength + blankHor + mLength / 2.
            rectToday.top = 0;
            rectToday.bottom = viewHeight;
            rectToday.left = sMarginHor + mLength + blankHor / 2;
            rectToday.right = rectToday.left + mLength + blankHor;
        }

        int imgHTmp = 0;
        int lowest = 0;
        for (int i = 0; i < showLines; i++) {
            canvas.save();
            canvas.translate(sMarginHor + (mLength + blankHor) * i, sMarginVer);
            layoutsDay.get(i).draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.translate(sMarginHor + (mLength + blankHor) * i, viewHeight - textH - sMarginVer);
            layoutsNight.get(i).draw(canvas);
            canvas.restore();

            Bitmap bitmapDay = getBitmap(dayIcon.get(i));
            Bitmap bitmapNight = getBitmap(nightIcon.get(i));
            int imgW = bitmapDay.getWidth();
            int imgH = bitmapDay.getHeight();
            int tmpX = (int) (sMarginHor + (mLength + blankHor) * i + (mLength / 2) - (imgW / 2));
            // The day icon sits a small margin below the day label, and the night icon is placed
            // at the same distance from the bottom.
            int tmpY1 = textH + marginWordNImg;
            int tmpY2 = viewHeight - tmpY1 - imgH - sMarginVer;
            canvas.drawBitmap(bitmapDay, tmpX, tmpY1, mPaint);
            canvas.drawBitmap(bitmapNight, tmpX, tmpY2, mPaint);

            // Runs on the first column only, using that column's day icon height for every column.
            // arcHeight is the height left after two labels, two icons and two text lines. E.g.
            // height 600, textH 40, imgH 50, oneTextH 30 gives arcHeight 360, and lowest = 480 is
            // the y of the minimum temperature.
            if (imgHTmp == 0) {
                imgHTmp = imgH;
                int arcHeight = viewHeight - 2 * sMarginVer - 2 * textH - imgHTmp * 2 - oneTextH * 2;
                calculate(arcHeight);
                lowest = viewHeight - sMarginVer - textH - imgHTmp - oneTextH;
            }

            int tmpTemperatureX = (int) (sMarginHor + (mLength + blankHor) * i + (mLength / 2));
            // Higher temperatures get smaller y. With lowest 480, min 10 and per 18, a temperature
            // of 20 maps to 480 - 10 * 18 = 300, and a maximum of 30 maps to 120.
            float tmpHighY = lowest - (dayTemperature.get(i) - min) * per;
            // Points are stored only on the first pass so the list does not grow on redraws.
            if (!isDraw) {
                mPointHigh.add(new PointF(tmpTemperatureX, tmpHighY));
            }

            String highTWStr = df.format(dayTemperature.get(i)) + "°";
            float highTW = mTextPaint.measureText(highTWStr);
            float fontSpacing = mTextPaint.getFontSpacing();
            // High text sits 16 px above its point; low text has its baseline one font spacing
            // below its point.
            canvas.drawText(highTWStr, tmpTemperatureX - (highTW / 2), tmpHighY - 16, mTextPaint);

            float tmpLowY = lowest - (nightTemperature.get(i) - min) * per;
            if (!isDraw) {
                mPointLow.add(new PointF(tmpTemperatureX, tmpLowY));
            }

            String lowTWStr = df.format(nightTemperature.get(i)) + "°";
            float lowTW = mTextPaint.measureText(lowTWStr);

            canvas.drawText(lowTWStr, tmpTemperatureX - (lowTW / 2), tmpLowY + fontSpacing, mTextPaint);
        }

        // The smoothed paths are built once from the stored points and redrawn unchanged
        // afterwards.
        if (!isDraw) {
            highPath = calculateBezier(mPointHigh);
            lowPath = calculateBezier(mPointLow);
        }

        mPaint.setColor(Color.parseColor("#F7C200"));
        canvas.drawPath(highPath, mPaint);
        mPaint.setColor(Color.parseColor("#7BCDF2"));
        canvas.drawPath(lowPath, mPaint);

        for (int i = 0; i < mPointHigh.size(); i++) {
            PointF pointFH = mPointHigh.get(i);
            PointF pointFL = mPointLow.get(i);
            canvas.drawPoint(pointFH.x, pointFH.y, mPointPaint);
            canvas.drawPoint(pointFL.x, pointFL.y, mPointPaint);
        }

        // Drawn last, so the image covers whatever lies under the second column.
        canvas.drawBitmap(getBitmap(R.drawable.weather_info_bg), null, rectToday, mPaint);

        isDraw = true;
    }

    /**
     * Loads the drawable through WeatherUtil with 0.5 scale factors on both axes and converts it
     * to a bitmap; this runs for every icon on every draw.
     */
    private Bitmap getBitmap(int id) {
        Drawable drawable = WeatherUtil.zoomDrawable(getResources(), id, 0.5F, 0.5F);
        return WeatherUtil.drawableToBitmap(drawable);
    }

    /**
     * Joins consecutive points with cubic Bezier segments, Catmull-Rom style. For the segment
     * ending at point i, the first control point is previous + s * (current - prePrevious) and the
     * second is current - s * (next - previous), with s = lineSmoothness. E.g. points (0,0),
     * (100,50), (200,0) give control points (16,8) and (68,50) for the first segment. An empty
     * list gives an empty path, and a single point gives only a moveTo.
     */
    private Path calculateBezier(List<PointF> points) {
        Path path = new Path();
        Path assistPath = new Path();

        float prePreviousPointX = Float.NaN;
        float prePreviousPointY = Float.NaN;
        float previousPointX = Float.NaN;
        float previousPointY = Float.NaN;
        float currentPointX = Float.NaN;
        float currentPointY = Float.NaN;
        float nextPointX;
        float nextPointY;
        float firstDiffX;
        float firstDiffY;
        float secondDiffX;
        float secondDiffY;
        float firstControlPointX;
        float firstControlPointY;
        float secondControlPointX;
        float secondControlPointY;

        int lineSize = points.size();

        PointF point;
        for (int valueIndex = 0; valueIndex < lineSize; ++valueIndex) {
            // NaN means not yet set; only the first iteration reads these from the list, because
            // later ones inherit them from the shift at the end of the loop.
            if (Float.isNaN(currentPointX)) {
                point = points.get(valueIndex);
                currentPointX = point.x;
                currentPointY = point.y;
            }
            if (Float.isNaN(previousPointX)) {
                if (valueIndex > 0) {
                    point = points.get(valueIndex - 1);
                    previousPointX = point.x;
                    previousPointY = point.y;
                } else {
                    previousPointX = currentPointX;
                    previousPointY = currentPointY;
                }
            }
            if (Float.isNaN(prePreviousPointX)) {
                if (valueIndex > 1) {
                    point = points.get(valueIndex - 2);
                    prePreviousPointX = point.x;
                    prePreviousPointY = point.y;
                } else {
                    prePreviousPointX = previousPointX;
                    prePreviousPointY = previousPointY;
                }
            }

            // Past the last point the next point is the current one, which flattens the curve's
            // end tangent.
            if (valueIndex < lineSize - 1) {
                point = points.get(valueIndex + 1);
                nextPointX = point.x;
                nextPointY = point.y;
            } else {
                nextPointX = currentPointX;
                nextPointY = currentPointY;
            }

            if (valueIndex == 0) {
                path.moveTo(currentPointX, currentPointY);
                assistPath.moveTo(currentPointX, currentPointY);
            } else {
                firstDiffX = (currentPointX - prePreviousPointX);
                firstDiffY = (currentPointY - prePreviousPointY);
                secondDiffX = (nextPointX - previousPointX);
                secondDiffY = (nextPointY - previousPointY);
                firstControlPointX = previousPointX + (lineSmoothness * firstDiffX);
                firstControlPointY = previousPointY + (lineSmoothness * firstDiffY);
                secondControlPointX = currentPointX - (lineSmoothness * secondDiffX);
                secondControlPointY = currentPointY - (lineSmoothness * secondDiffY);
                path.cubicTo(firstControlPointX, firstControlPointY, secondControlPointX, secondControlPointY, currentPointX, currentPointY);

                assistPath.lineTo(firstControlPointX, firstControlPointY);
                assistPath.lineTo(secondControlPointX, secondControlPointY);
                assistPath.lineTo(currentPointX, currentPointY);
            }
            // Slides the four-point window forward one step; current takes the already-read next
            // point.
            prePreviousPointX = previousPointX;
            prePreviousPointY = previousPointY;
            previousPointX = currentPointX;
            previousPointY = currentPointY;
            currentPointX = nextPointX;
            currentPointY = nextPointY;
        }
        return path;
    }

    /**
     * Takes the maximum of the day temperatures and the minimum of the night temperatures, so both
     * curves share one vertical scale. If an exception is caught, min and per keep their previous
     * values.
     */
    private void calculate(int arcHeight) {
        try {
            float max = WeatherUtil.getMax(dayTemperature);
            min = WeatherUtil.getMin(nightTemperature);
            float tmp = max - min;
            per = arcHeight / tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
