/*
 * Draws a rotating hand for elapsed time and, once a lap exists, a second hand for the lap time on
 * top of a stopwatch dial. Geometry and paints are set up lazily on the first onDraw, since the
 * view only knows its size after layout. Both angles are recomputed from StopwatchData on every
 * frame. While mIsStopped is false, onDraw schedules another frame every 50 ms.
 * onLapMarkerMovementChanged is the external switch for visibility, running state and marker
 * position, and it restarts drawing with postInvalidate.
 */
package com.samsung.android.watch.stopwatch.viewmodel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.samsung.android.watch.stopwatch.R
import com.samsung.android.watch.stopwatch.callback.StopwatchManagerListener
import com.samsung.android.watch.stopwatch.model.StopwatchData
import com.samsung.android.watch.stopwatch.utils.Logger

import kotlin.math.cos
import kotlin.math.sin

class StopwatchLapMarkerView(context: Context, attrs: AttributeSet) : View(context, attrs), StopwatchManagerListener {

    private val TAG = "StopwatchLapMarkerView"

    protected var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mMinimum: Int = 0

    private var mCentreX: Int = 0
    private var mCentreY: Int = 0
    private var mRadius: Int = 0
    /**
     * Marker position counter: drawLapHand adds one per drawn frame, a lap reset sets it to zero,
     * and a caller-supplied location replaces it; getCurentLapMarkerLocation reports it.
     */
    private var mLocation: Int = 0

    private var mHandSize: Int = 0
    private var mMainHandLocation: Float = 0f
    private var mAngle = 0.0
    private var mMainHandleAngle = 0.0
    /**
     * Set by init so that the geometry and the Paint objects are built only once, on the first
     * draw; the setPaintAttributes and drawLapHand calls before that would hit null paints.
     */
    private var mIsInit: Boolean = false
    private var mPaint: Paint? = null
    private var mShortHandPaint: Paint? = null
    private var middleCircle: Paint? = null
    private var innerMiddleCircle: Paint? = null
    private var needleBase: Paint? = null
    /**
     * When false, onDraw keeps re-posting itself, so this flag alone starts and stops the
     * animation loop.
     */
    private var mIsStopped: Boolean = false
    private var mResetLapMarkerView: Boolean = false
    private var mShowLapMarker: Boolean = false

    /**
     * width and height are still 0 at construction, so these copies are placeholders until init
     * runs on the first draw; the view starts stopped and reset.
     */
    init {
        mHeight = height
        mWidth = width
        mIsStopped = true
        mResetLapMarkerView = true
    }

    fun init() {
        Logger.i(TAG, "init")
        mHeight = height
        mWidth = width
        mCentreX = mWidth / 2
        mCentreY = mHeight / 2
        // The radius comes from the shorter side so the hands fit a non-square view, e.g. 360x400
        // gives radius 180.
        mMinimum = Math.min(mHeight, mWidth)
        mRadius = mMinimum / 2
        // Starting angle just short of straight up (-84 degrees); drawLapHand overwrites both
        // angles before using them.
        mAngle = -Math.PI * 7f / 15f
        mMainHandleAngle = -Math.PI * 7f / 15f
        mPaint = Paint()
        mShortHandPaint = Paint()
        middleCircle = Paint()
        innerMiddleCircle = Paint()
        mHandSize = mRadius
        mMainHandLocation = 0f
        mIsInit = true
        needleBase = Paint()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!mIsInit) {
            init()
        }
        if (mShowLapMarker) {
            drawLapHand(canvas)
        }

        if (!mIsStopped) {
            // About 20 frames per second while running; this also keeps the elapsed-time hand
            // moving when no external invalidate arrives.
            postInvalidateDelayed(50)
        }
    }

    /**
     * Restyles all paints on every frame: both hands get stroke width strokeWidth - 2, and the
     * needle base gets strokeWidth + 4 with round caps. With the 4 passed by drawLapHand that is 2
     * px and 8 px.
     */
    fun setPaintAttributes(color: Int, style: Paint.Style, strokeWidth: Int) {
        mPaint!!.reset()
        mPaint!!.color = color
        mPaint!!.style = style
        mPaint!!.strokeWidth = strokeWidth.toFloat() - 2
        mPaint!!.isAntiAlias = true
        mPaint!!.isFilterBitmap = true

        mShortHandPaint!!.reset()
        mShortHandPaint!!.color = Color.YELLOW
        mShortHandPaint!!.style = style
        mShortHandPaint!!.strokeWidth = strokeWidth.toFloat() - 2
        mShortHandPaint!!.isAntiAlias = true
        mShortHandPaint!!.isFilterBitmap = true

        middleCircle!!.color = Color.YELLOW
        innerMiddleCircle!!.color = Color.BLACK

        needleBase!!.color = Color.YELLOW
        needleBase!!.strokeWidth = strokeWidth.toFloat() + 4
        needleBase!!.strokeCap = Paint.Cap.ROUND
        needleBase!!.isAntiAlias = true
        needleBase!!.isFilterBitmap = true
    }

    fun drawLapHand(canvas: Canvas) {
        mPaint!!.reset()
        mShortHandPaint!!.reset()
        // Only the lap marker uses this resource colour; the elapsed-time hand is always yellow.
        val lapMarkerColor = resources.getColor(R.color.lap_hand_color)

        mMainHandLocation = (StopwatchData.sElapsedMillis / 1000.0).toFloat()
        val angleRatio = (StopwatchData.lapMillis / 1000.0).toFloat()
        setPaintAttributes(lapMarkerColor, Paint.Style.STROKE, 4)
        // half a turn per 30 seconds, starting from the top
        mAngle = Math.PI * angleRatio/ 30.0 - Math.PI / 2
        mMainHandleAngle = Math.PI * mMainHandLocation / 30.0 - Math.PI / 2

        val mainLength = 15.0
        val gapLength = 25.0
        val gapHandLength = mHandSize - 5
        // The lap marker is drawn only after the first lap: a 25 px tail behind the centre and a
        // main stroke out to 5 px inside the radius.
        if (StopwatchData.lapCount >= 1) {
            canvas.drawLine(mCentreX.toFloat(), mCentreY.toFloat(), (mCentreX - gapLength * cos(mAngle)).toFloat(), (mCentreY - gapLength * sin(mAngle)).toFloat(), mPaint!!)
            canvas.drawLine(mCentreX.toFloat(), mCentreY.toFloat(), (mCentreX + gapHandLength * cos(mAngle)).toFloat(), (mCentreY + gapHandLength * sin(mAngle)).toFloat(), mPaint!!)
        }
        // Thick 30 px bar through the centre, 15 px on each side along the elapsed-time angle,
        // forming the base of the needle.
        canvas.drawLine((mCentreX - mainLength * cos(mMainHandleAngle)).toFloat(), (mCentreY - mainLength * sin(mMainHandleAngle)).toFloat(), (mCentreX + mainLength * cos(mMainHandleAngle)).toFloat(), (mCentreY + mainLength * sin(mMainHandleAngle)).toFloat(), needleBase!!)

        canvas.drawLine(mCentreX.toFloat(), mCentreY.toFloat(), (mCentreX - gapLength * cos(mMainHandleAngle)).toFloat(), (mCentreY - gapLength * sin(mMainHandleAngle)).toFloat(), needleBase!!)

        //draw shorter hand
        canvas.drawLine(mCentreX.toFloat(), mCentreY.toFloat(), (mCentreX + gapHandLength * cos(mMainHandleAngle)).toFloat(), (mCentreY + gapHandLength * sin(mMainHandleAngle)).toFloat(), mShortHandPaint!!)

        // Drawn last so the yellow 10 px hub with a 3 px black dot covers where all the strokes
        // meet.
        canvas.drawCircle(mCentreX.toFloat(), mCentreY.toFloat(), 10.0f, middleCircle!!)
        canvas.drawCircle(mCentreX.toFloat(), mCentreY.toFloat(), 3.0f, innerMiddleCircle!!)
        mLocation++
        mMainHandLocation++
    }

    override fun onStartStateChanged() {
        Logger.i(TAG, "onStartStateChanged")
    }

    /**
     * Only hides the marker and posts no redraw; the change shows on the next frame that is drawn.
     */
    override fun onReset() {
        Logger.i(TAG, "onReset")
        mShowLapMarker = false
    }

    fun onLapMarkerMovementChanged(showMarker: Boolean, isStopped: Boolean, resetLapMarker: Boolean, fragmentID: Int, location: Int, skipInvalidate: Boolean, resetMarker: Boolean) {
        // Calls tagged with fragment ID 1 are ignored.
        if (fragmentID == 1) {
            return
        }
        Logger.i(TAG, "onLapMarkerMovementChanged showMarker = $showMarker stopped = $isStopped  reset = $resetLapMarker fragID = $fragmentID loc = $location")
        // Skips the call when nothing changed. resetMarker and skipInvalidate are not compared, so
        // a call that differs only in those does not reset the main hand.
        if (mIsStopped == isStopped && mShowLapMarker == showMarker && mResetLapMarkerView == resetLapMarker && mLocation == location) return
        mResetLapMarkerView = resetLapMarker
        if (resetLapMarker) {
            mLocation = 0
        }

        if (resetMarker) {
            mMainHandLocation = 0f
        }

        mShowLapMarker = showMarker
        mIsStopped = isStopped

        if (location != 0) {
            // The stored position is one less than the argument, e.g. location 5 gives 4; the next
            // drawn frame adds 1 back. A location of 0 leaves the counter as it is.
            mLocation = location - 1
            Logger.i(TAG, "onLapMarkerMovementChanged changed mLoc = $mLocation")
        }

        if (skipInvalidate) return

        // postInvalidate can be called from any thread; the redraw restarts the 50 ms loop if
        // isStopped is now false.
        postInvalidate()
    }

    fun getCurentLapMarkerLocation(): Int {
        return mLocation
    }
}
