// A small stand-in for the pattern lock view library, written for this project
// (the real library is not served by any registry).
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 pattern lock: the user joins dots with a finger to draw a pattern. */
public class PatternLockView extends View {

    /**
     * The grid is always 3 by 3. The library reads its dot count from the dotCount layout
     * attribute, and 3 is only the default there.
     */
    private static final int DOT_COUNT = 3;
    private static final float HIT_RADIUS_FACTOR = 0.4f;
    /**
     * The colours are fixed. The library takes them from the normalStateColor, correctStateColor
     * and wrongStateColor layout attributes.
     */
    private static final int NORMAL_COLOR = 0xFFBDBDBD;
    private static final int CORRECT_COLOR = 0xFFFFFFFF;
    private static final int WRONG_COLOR = 0xFFF4511E;

    /** The modes in which the current pattern can be shown. */
    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    /** One dot of the grid; instances are cached, so equal dots are the same object. */
    public static class Dot {
        private static final Dot[][] CACHE = new Dot[DOT_COUNT][DOT_COUNT];

        static {
            for (int r = 0; r < DOT_COUNT; r++) {
                for (int c = 0; c < DOT_COUNT; c++) {
                    CACHE[r][c] = new Dot(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) {
                throw new IllegalArgumentException("No dot at row " + row + ", column " + column);
            }
            return CACHE[row][column];
        }

        public int getRow() { return row; }

        public int getColumn() { return column; }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean tactileFeedback;
    private boolean stealth;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context, AttributeSet attrs) {
        // The attributes reach only View. None of the library's own layout attributes, such as dot
        // sizes, path width or aspect ratio, are read, so sizes come from fixed fractions of a
        // cell.
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() { return DOT_COUNT; }

    public List<Dot> getPattern() { return new ArrayList<>(pattern); }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void setPattern(int mode, List<Dot> pattern) {
        resetState();
        if (pattern != null) {
            for (Dot dot : pattern) {
                this.pattern.add(dot);
                selected[dot.getRow()][dot.getColumn()] = true;
            }
        }
        setViewMode(mode);
    }

    public void clearPattern() {
        resetState();
        invalidate();
        notifyCleared();
    }

    public void addPatternLockListener(PatternLockViewListener listener) { listeners.add(listener); }

    public void setTactileFeedbackEnabled(boolean enabled) { tactileFeedback = enabled; }

    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean wFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean hFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The view is always square. The library also offers width-biased and height-biased aspect
        // ratios through its aspectRatio attribute.
        int size = wFree && hFree ? Math.max(getSuggestedMinimumWidth(), 300)
                : wFree ? h : hFree ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetState();
                drawing = true;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onStarted();
                }
                handlePoints(event, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                handlePoints(event, true);
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (pattern.isEmpty()) {
                    notifyCleared();
                } else {
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(cellWidth(), cellHeight());
        boolean hidden = stealth && viewMode == PatternViewMode.CORRECT;
        int color = viewMode == PatternViewMode.WRONG ? WRONG_COLOR : CORRECT_COLOR;

        if (!hidden && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            pathPaint.setStrokeWidth(cell * 0.06f);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                        centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()),
                        fingerX, fingerY, pathPaint);
            }
        }

        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                boolean highlight = selected[r][c] && !hidden;
                dotPaint.setColor(highlight ? color : NORMAL_COLOR);
                // A dot switches size at once when selected. The library animates the dot growing,
                // over its dotAnimationDuration.
                canvas.drawCircle(centerX(c), centerY(r), cell * (highlight ? 0.15f : 0.1f), dotPaint);
            }
        }
    }

    private void resetState() {
        pattern.clear();
        selected = new boolean[DOT_COUNT][DOT_COUNT];
        viewMode = PatternViewMode.CORRECT;
        drawing = false;
    }

    private void notifyCleared() {
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    private void handlePoints(MotionEvent event, boolean useHistory) {
        int before = pattern.size();
        if (useHistory) {
            for (int i = 0; i < event.getHistorySize(); i++) {
                handlePoint(event.getHistoricalX(i), event.getHistoricalY(i));
            }
        }
        handlePoint(event.getX(), event.getY());
        invalidate();
        if (pattern.size() > before) {
            List<Dot> progress = getPattern();
            for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                l.onProgress(progress);
            }
        }
    }

    private void handlePoint(float x, float y) {
        fingerX = x;
        fingerY = y;
        Dot hit = hitDot(x, y);
        if (hit == null || selected[hit.getRow()][hit.getColumn()]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int dr = hit.getRow() - last.getRow();
            int dc = hit.getColumn() - last.getColumn();
            if (dr % 2 == 0 && dc % 2 == 0) {
                Dot middle = Dot.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    addDot(middle);
                }
            }
        }
        addDot(hit);
    }

    private void addDot(Dot dot) {
        selected[dot.getRow()][dot.getColumn()] = true;
        pattern.add(dot);
        viewMode = PatternViewMode.CORRECT;
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private Dot hitDot(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        if (cw <= 0 || ch <= 0) {
            return null;
        }
        int column = (int) Math.floor((x - getPaddingLeft()) / cw);
        int row = (int) Math.floor((y - getPaddingTop()) / ch);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) {
            return null;
        }
        float radius = HIT_RADIUS_FACTOR * Math.min(cw, ch);
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? Dot.of(row, column) : null;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }
}
