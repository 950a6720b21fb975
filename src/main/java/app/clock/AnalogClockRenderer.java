/*
 * Draws clock faces for several numbering systems into one square off-screen bitmap, which callers
 * fetch with getBitmap. Each public draw method first repaints the face with drawDial. It then
 * draws the hands, the highest handCount first and the hour hand last, so the hour hand lies on
 * top, and finally the center dot. All drawing goes through one shared Paint, and each helper
 * resets the color, style or width it needs. Lengths are multiples of strokeScale, so the face
 * scales with size, and angles are radians clockwise from 12 o'clock, because points are placed at
 * center plus sin for x and center minus cos for y.
 */
package app.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Class for rendering an analog clock face off-screen with Canvas
 */
public class AnalogClockRenderer {

    private Canvas canvas;
    private RectF bounds;
    private Bitmap bitmap;
    private Paint paint;
    private int size, hourColor, minuteColor, secondColor, faceColor, accentColor;
    /**
     * One stroke unit in pixels: size 130 gives 1 and size 260 gives 2.
     */
    private float strokeScale;
    private boolean darkMode;
    /**
     * Label arrays are indexed by tick; a null entry makes drawDial print the tick index instead.
     */
    private String[] hourLabels = new String[12];
    private String[] dozenalLabels = new String[12];
    private String[] hexLabels = new String[16];
    private String[] minuteLabels = new String[12];
    private static final int pinkColor = Color.rgb(255, 192, 203);

    public AnalogClockRenderer(int size, int faceColor, int accentColor, boolean darkMode) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.size = size;
        this.faceColor = faceColor;
        this.accentColor = accentColor;
        this.darkMode = darkMode;
        // Hour and minute hand colors depend on darkMode, while the second hand is red in both
        // modes.
        this.hourColor = darkMode ? Color.LTGRAY : Color.DKGRAY;
        this.minuteColor = darkMode ? Color.YELLOW : Color.BLUE;
        this.secondColor = Color.RED;
        this.strokeScale = this.size / 130f;

        // createBitmap rejects a size of zero or less, so size must be positive; ARGB_4444 keeps
        // alpha, so the area outside the face oval stays transparent.
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        // Inset by one unit so that the two-unit outline stroke, which is centered on the oval
        // edge, ends exactly at the bitmap border.
        bounds = new RectF(strokeScale, strokeScale, size - strokeScale, size - strokeScale);
        canvas = new Canvas(bitmap);

        // Only index 0 is set, so the hour face reads 12, 1, 2 through 11.
        hourLabels[0] = "12";
        // With the two entries below, the dozenal face reads 10, 1 through 9, X, E.
        dozenalLabels[0] = "10";
        dozenalLabels[dozenalLabels.length-2] = "X";
        dozenalLabels[dozenalLabels.length-1] = "E";
        // Hex digits 0 to F, one per tick of the 16-tick face.
        for(int i=0; i<hexLabels.length; i++)
        {
            hexLabels[i] = Integer.toHexString(i).toUpperCase();
        }
        // Minute face labels 0, 5 through 55, one per tick of the 12-tick face.
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = String.valueOf(i * 5);
        }
    }

    /**
     * Frees the pixels; afterwards getBitmap returns null, so callers must not draw the old bitmap
     * again.
     */
    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * handCount is how many hands to draw: 1 draws the hour hand, 2 adds minutes, 3 adds
     * seconds. Hands drawn later lie on top.
     */
    public void drawHourDial(int hour, int min, int sec, int handCount) {
        // Twelve hours make one turn: at 3:30 the hour hand sits at π/2 plus π/12, which is 105°,
        // halfway between 3 and 4.
        drawDial(canvas, 12, hourLabels);
        // Sixty seconds, and likewise sixty minutes, make one full 2π turn.
        float angleS = (float) (sec * Math.PI / 30);
        float angleM = (float) (min * Math.PI / 30);
        float angleH = (float) (hour * Math.PI / 6) + angleM / 12;
        if (handCount >= 3) drawHand(canvas, angleS, 0.9f, 1.0f, secondColor);
        if (handCount >= 2) drawHand(canvas, angleM, 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas,angleH, 0.45f, 3.5f, hourColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    public void drawTwentyFourHourDial(int hour, int min, int sec, int handCount) {
        drawDial(canvas, 24, null);
        // The π offset puts 0 at the bottom and 12 at the top; the hour hand turns once per 24
        // hours, so 6:00 points left (3π/2) and 18:00 points right.
        float angleS = (float) (sec * Math.PI / 30) + (float) Math.PI;
        float angleM = (float) (min * Math.PI / 30) + (float) Math.PI;
        // Subtracting π again recovers the raw minute angle, which adds up to one 24th of a turn:
        // 6:30 gives 3π/2 plus π/24.
        float angleH = (float) (hour * Math.PI / 12) + (float) Math.PI + (float) (angleM - Math.PI) / 24;
        if (handCount >= 3) drawHand(canvas, angleS, 0.9f, 1.0f, secondColor);
        if (handCount >= 2) drawHand(canvas, angleM, 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas,angleH, 0.45f, 3.5f, hourColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    /**
     * Here hour is an angle in degrees from 0 to 360: the accent arc sweeps that many degrees
     * clockwise from 12, and the short hand points to the end of the arc.
     */
    public void drawMinuteDial(int hour, int min, int sec, int handCount) {
        drawDial(canvas, 12, minuteLabels);
        if (handCount >= 1) drawProgressArc(canvas, hour, 0.35f);
        if (handCount >= 3) drawHand(canvas, (float) (sec * Math.PI / 30), 0.9f, 1.0f, secondColor);
        if (handCount >= 2) drawHand(canvas, (float) (min * Math.PI / 30), 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas, (float) (hour * Math.PI / 180), 0.45f, 3.0f, hourColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    public void drawHexDial(int hour, int min, int sec, int handCount) {
        drawDial(canvas, 16, hexLabels);
        // Seconds and minutes each count 256 per turn, and hours count 16 per turn.
        float angleS = (float) (sec * Math.PI / 128);
        float angleM = (float) (min * Math.PI / 128);
        float angleH = (float) (hour * Math.PI / 8) + angleM/16;
        // angleFrac turns once per 16 minutes, so it points at the low hex digit of min: min 40
        // (0x28) gives 5π, which is 180°, the 8 tick, while angleM is 40π/128, which is 56.25°.
        float angleFrac = (float) (min * Math.PI / 8) + angleS/16;
        if (handCount >= 4) drawHand(canvas, angleS, 0.9f, 1.0f, pinkColor);
        if (handCount >= 3) drawHand(canvas, angleFrac, 0.9f, 1.0f, secondColor);
        if (handCount >= 2) drawHand(canvas, angleM, 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas, angleH, 0.45f, 3.5f, hourColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    public void drawDozenalDial(int hour, int min, int handCount) {
        drawDial(canvas, 12, dozenalLabels);
        // angleM turns once per 144 counts of min, angleFrac once per 1728 and angleTenthsFrac
        // once per 20736; min 144 puts the pink hand back at 0 and the red hand on the 1 tick
        // (π/6).
        float angleM = (float) (min * Math.PI / 72);
        float angleFrac = (float) (min * Math.PI / 864);
        float angleTenthsFrac = (float) (min * Math.PI / 10368);
        // The hour hand gains one twelfth of angleTenthsFrac, which is at most one tick between
        // hours.
        float angleH = (float) (hour * Math.PI / 6) + angleTenthsFrac/12;

        if (handCount >= 4) drawHand(canvas, angleM, 0.9f, 1.0f, pinkColor);
        if (handCount >= 3) drawHand(canvas, angleFrac, 0.9f, 1.0f, secondColor);
        if (handCount >= 2) drawHand(canvas, angleTenthsFrac, 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas, angleH, 0.45f, 3.0f, hourColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    public void drawDecimalTime(int hour, int min, int sec, int handCount) {
        drawDial(canvas, 10, null);
        // A hundred seconds or minutes make one turn, and ten hours make one turn plus a tenth of
        // the minute angle: hour 5 and min 50 give π plus π/10, which is 198°.
        float angleS = (float) (sec * Math.PI / 50);
        float angleM = (float) (min * Math.PI / 50);
        float angleH = (float) (hour * Math.PI / 5) + angleM/10;
        if (handCount >= 3) drawHand(canvas, angleS, 0.9f, 1.0f, hourColor);
        if (handCount >= 2) drawHand(canvas, angleM, 0.7f, 2.0f, minuteColor);
        if (handCount >= 1) drawHand(canvas, angleH, 0.45f, 3.5f, secondColor);
        drawCenterDot(canvas, size / 50.0f);
    }

    /**
     * Paints the filled face, the 24-hour half shading, the outline, then numSegs ticks with
     * labels; the hands must be drawn after this because the fill covers the whole oval.
     */
    private void drawDial(Canvas c,int numSegs, String labels[]) {
        paint.setColor(faceColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        c.drawOval(bounds, paint);

        // On the 24-hour face the accent fills the lower half (hours 18 through 6) in light mode
        // and the upper half (hours 6 through 18) in dark mode, since canvas arc angles start at 3
        // o'clock and run clockwise.
        if(numSegs==24) {
            paint.setColor(accentColor);
            c.drawArc(bounds,darkMode? 180:0,180,true,paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(darkMode?Color.WHITE:Color.BLACK);
        paint.setStrokeWidth(2.0f * strokeScale);
        c.drawOval(bounds, paint);

        // Integer radius from the bitmap center: size 130 gives 129/2 = 64, so ticks run from 60
        // to 54 pixels out, labels sit at 48, and the text size is about 9.1.
        int radius = (int) (size - 1 * strokeScale) / 2;
        int outerSegLength = (int) (radius * 0.95);
        int innerSegLength = (int) (radius * 0.85);
        int labelRadius = (int) (radius * 0.75);
        float labelSize = radius / 7f;
        float segAngle;
        int x1,y1,x2,y2,x3,y3,centX=size/2,centY=size/2;

        for (int i = 0; i < numSegs; i++) {
            segAngle = (float) (i * 2.0f * Math.PI / numSegs);

            if(numSegs == 24) {
                // Matches the π offset of the 24-hour hands, so tick 0 sits at the bottom.
                segAngle+=Math.PI;
            }
            x1 = centX + (int) (outerSegLength * Math.sin(segAngle));
            y1 = centY - (int) (outerSegLength * Math.cos(segAngle));

            x2 = centX + (int) (innerSegLength * Math.sin(segAngle));
            y2 = centY - (int) (innerSegLength * Math.cos(segAngle));

            x3 = centX + (int) (labelRadius * Math.sin(segAngle));
            y3 = centY - (int) (labelRadius * Math.cos(segAngle));

            paint.setStrokeWidth(1.0f * strokeScale);
            c.drawLine(x1, y1, x2, y2, paint);

            // labelSize is zero only when radius is 0, which skips the labels on a tiny bitmap.
            if (labelSize > 0) {
                paint.setTextSize(labelSize);
                // Falls back to the tick index when labels is null, shorter than numSegs, or has a
                // null entry.
                String text = labels != null && i < labels.length && labels[i] != null ?  labels[i] : String.valueOf(i);
                paint.setTextAlign(Paint.Align.CENTER);
                // ascent is negative, so subtracting half of it lowers the baseline and centers
                // the glyphs vertically on the label point.
                c.drawText(text, x3, y3 - paint.ascent() / 2, paint);
            }
        }
    }

    /**
     * length is a fraction of the face radius and width is a count of stroke units; every hand
     * starts at the bitmap center.
     */
    private void drawHand(Canvas c, float angle, float length, float width /* scale factor */, int color) {
        // The cast applies before the division, so an inner width of 128 gives a radius of 64.
        int radius = (int) (bounds.width())/2;
        float cx = size / 2f;
        float cy = size / 2f;
        paint.setStrokeWidth(width * strokeScale);
        paint.setColor(color);
        c.drawLine(cx, cy, cx + (float) (radius * length * Math.sin(angle)),
                cy - (float) (radius * length * Math.cos(angle)), paint);
    }

    /**
     * angle is a sweep in degrees from -90, which is 12 o'clock for canvas arcs; length scales the
     * same integer radius that drawDial uses, so 0.35 of 64 gives 22.
     */
    private void drawProgressArc(Canvas c,float angle, float length) {
        int radius = (int) ((int) (size - 1 * strokeScale) / 2 * length);
        RectF arcBounds = new RectF(size/2f - radius, size/2f - radius, size/2f + radius, size/2f + radius);

        paint.setColor(accentColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Passing true for useCenter fills a pie slice back to the center instead of drawing a
        // bare arc.
        c.drawArc(arcBounds, -90,angle, true, paint);
    }

    /**
     * Drawn last so it covers the point where the hands meet; the radius is size/50, which is 2.6
     * pixels at size 130. The local bounds hides the field of the same name, and the field stays
     * unchanged.
     */
    private void drawCenterDot(Canvas c,float radius) {
        float cx = size / 2f;
        float cy = size / 2f;
        RectF bounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        c.drawOval(bounds, paint);
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSize() {
        return size;
    }
}
