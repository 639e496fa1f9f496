/*
 * A square drawing view for finger strokes. A stroke is built in a Path while the finger moves,
 * with a small circle following the finger. When the finger lifts, the stroke is painted into an
 * offscreen bitmap, which onDraw shows under the stroke in progress. The bitmap is only created in
 * onSizeChanged, so onDraw and clear rely on a size having been assigned first.
 */
package pridatia.com.fixita.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SquareView : View {
    private var mPaint: Paint? = null
    private var mPath: Path? = null
    /**
     * The bitmap and its canvas keep every finished stroke and are replaced whenever the size
     * changes.
     */
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mBitmapPaint: Paint? = null
    /**
     * The last accepted touch point; it only moves when a move passes the tolerance.
     */
    private var mX = 0f
    private var mY = 0f
    /**
     * The circle drawn around the finger during a move, cleared on lift.
     */
    private var circlePaint: Paint? = null
    private var circlePath: Path? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        mPaint = Paint()
        mPaint!!.setAntiAlias(true)
        mPaint!!.setDither(true)
        mPaint!!.setColor(Color.BLACK)
        mPaint!!.setStyle(Paint.Style.STROKE)
        mPaint!!.setStrokeJoin(Paint.Join.ROUND)
        mPaint!!.setStrokeCap(Paint.Cap.ROUND)
        mPaint!!.setStrokeWidth(12f)
        mPath = Path()
        mBitmapPaint = Paint(Paint.DITHER_FLAG)
        circlePaint = Paint()
        circlePath = Path()
        circlePaint!!.setAntiAlias(true)
        circlePaint!!.setColor(Color.BLACK)
        circlePaint!!.setStyle(Paint.Style.STROKE)
        circlePaint!!.setStrokeJoin(Paint.Join.MITER)
        circlePaint!!.setStrokeWidth(2f)
    }

    /**
     * The drawing order puts committed strokes at the bottom, then the live stroke, then the
     * circle on top.
     */
    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mBitmapPaint)
        canvas.drawPath(mPath!!, mPaint!!)
        canvas.drawPath(circlePath!!, circlePaint!!)
    }

    protected override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new empty transparent bitmap replaces the old one, so a size change discards all
        // strokes drawn so far.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(mBitmap!!)
    }

    public override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a measured size of 1080x1500 becomes 1080x1080, using the smaller side for
        // both.
        val minimum = Math.min(measuredWidth, measuredHeight)
        setMeasuredDimension(minimum, minimum)
    }

    private fun touch_start(x: Float, y: Float) {
        mPath!!.reset()
        mPath!!.moveTo(x,y)
        mX = x
        mY = y
    }

    private fun touch_move(x: Float, y: Float) {
        val dx = Math.abs(x - mX)
        val dy = Math.abs(y - mY)
        // Example: from (100,100), a move to (103,102) is ignored because both steps are under 4,
        // and mX/mY stay put, so small moves add up until one axis reaches 4.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The curve uses the previous point as its control point and ends at the midpoint,
            // e.g. from (100,100) to (110,100) it ends at (105,100), which smooths the corners
            // between samples.
            mPath!!.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            mX = x
            mY = y
            circlePath!!.reset()
            circlePath!!.addCircle(mX, mY, 30f, Path.Direction.CW)
        }
    }

    private fun touch_up() {
        mPath!!.lineTo(mX, mY)
        circlePath!!.reset()
        // The stroke is painted into the bitmap before the path is reset, so it stays visible
        // after the live path is cleared.
        mCanvas!!.drawPath(mPath!!, mPaint!!)
        mPath!!.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touch_start(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touch_move(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touch_up()
                invalidate()
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true
    }

    fun clear(){
        // Fills the bitmap with opaque white, so the view's background no longer shows through
        // after clearing.
        mCanvas!!.drawColor(Color.WHITE)
        invalidate()
    }



    companion object {
        private const val TOUCH_TOLERANCE = 4f
    }
}
