/*
 * Converts between dp, sp and pixel sizes and reports screen width, height and font scale. Every
 * result comes from the display metrics of one Context, taken from BaseContext when the companion
 * is first used.
 */
package com.torvifen.base.system

import android.content.Context
import android.util.TypedValue
import com.torvifen.base.utils.BaseContext

/**
 * 获取设备以及系统相关信息工具类
 *
 */
class DensityUtils {
    companion object {

        private const val TAG = "DensityUtils"

        /**
         * Captured once when the companion initializes, so BaseContext.context must already be
         * set; the metrics themselves are still read fresh on each call.
         */
        private val mContext: Context = BaseContext.context

        /**
         * 根据手机的分辨率从 dp(dip) 的单位 转成为 px(像素)
         */
        @JvmStatic
        fun dip2dx(dpValue: Float): Int {
            val scale = mContext.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds positive input to nearest: 10dp at density 2.75
            // gives 27.5+0.5, so 28, while dp2px truncates to 27.
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        @JvmStatic
        fun px2dip(pxValue: Float): Int {
            val scale = mContext.resources.displayMetrics.density
            // Same rounding: 100px at density 3 gives 33.33+0.5, truncated to 33, while px2dp
            // returns the unrounded 33.33.
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * dp转px，与dip2dx效果一样
         */
        @JvmStatic
        fun dp2px(dpValue: Float): Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                mContext.resources.displayMetrics
            ).toInt()

        /**
         * px转dp，与px2dip效果一样
         */

        @JvmStatic
        fun px2dp(pxValue: Float): Float = pxValue / mContext.resources.displayMetrics.density

        /**
         * sp转px
         */

        @JvmStatic
        fun sp2px(spValue: Float): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spValue,
            mContext.resources.displayMetrics
        ).toInt()

        /**
         * px转sp
         */

        @JvmStatic
        fun px2sp(pxValue: Float): Float = pxValue / mContext.resources.displayMetrics.scaledDensity

        /**
         * 获取当前屏幕的高(px)
         */

        @JvmStatic
        fun getScreenHeight(): Int = mContext.resources.displayMetrics.heightPixels

        /**
         * 获取当前屏幕的宽(px)
         */

        @JvmStatic
        fun getScreenWidth(): Int = mContext.resources.displayMetrics.widthPixels

        /**
         * 获取屏幕的字体密度
         */

        @JvmStatic
        fun getFontScale(): Float = mContext.resources.displayMetrics.scaledDensity
    }
}
