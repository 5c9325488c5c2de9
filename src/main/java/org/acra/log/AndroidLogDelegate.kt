/*
 * Groups unrelated helpers in one class. The companion object holds static helpers: one reads
 * image bounds from a stream, one builds a bare HTTP status response, one resolves image
 * dimensions, some forward to the Android log, and one maps zip entries to backup sections. An
 * instance acts as a slider label formatter, as a ViewPager2 page transformer chosen by variant,
 * and as an SLF4J logger factory and MDC adapter that does nothing. It can also schedule a unique
 * cleanup work request. The only state is variant, and only transformPage reads it.
 */
package org.acra.log

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.util.Size
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.await
import coil3.size.Dimension
import coil3.size.Scale
import com.google.android.material.slider.LabelFormatter
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import org.vellelia.usagi.backups.domain.BackupSection
import org.vellelia.usagi.local.ui.LocalStorageCleanupWorker
import org.koitharu.kotatsu.parsers.util.format
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import org.slf4j.helpers.NOPLogger
import org.slf4j.spi.MDCAdapter

// variant selects which page transformation transformPage applies
class AndroidLogDelegate(val variant: Int) : LabelFormatter, ViewPager2.PageTransformer, ILoggerFactory, MDCAdapter {
    companion object {
        @JvmStatic
        fun getBitmapSize(stream: InputStream): Size {
            val options = BitmapFactory.Options()
            // With bounds-only decoding, the header is read and outWidth and outHeight are filled
            // in, but no pixels are allocated, so decodeStream normally returns null and recycle
            // is skipped.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)?.recycle()
            val height = options.outHeight
            val width = options.outWidth
            // Throws IllegalStateException when the header could not be read and a dimension stays
            // non-positive. The stream is consumed, and the caller must close it.
            check(height > 0 && width > 0)
            return Size(width, height)
        }

        @JvmStatic
        fun httpResponse(code: Int): ByteArray = "HTTP/1.1 $code\r\n\r\n".toByteArray(Charsets.ISO_8859_1)

        // Undefined dimensions resolve to the extreme matching the scale mode
        @JvmStatic
        fun toPx(dimension: Dimension, scale: Scale): Int {
            // Pixel dimensions are returned as they are, whatever the scale.
            if (dimension is Dimension.Pixels) return dimension.px
            return when (scale) {
                Scale.FILL -> Int.MIN_VALUE
                Scale.FIT -> Int.MAX_VALUE
            }
        }

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable) {
            Log.e(tag, msg, tr)
        }

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable) {
            Log.w(tag, msg, tr)
        }

        @JvmStatic
        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        @JvmStatic
        fun w(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        @JvmStatic
        fun of(entry: ZipEntry): BackupSection? {
            // Lowercases the entry name before an exact comparison, so "INDEX" and "index" both
            // match an entry name only if that entry name is lowercase. Returns null when no
            // section matches.
            val name = entry.name.lowercase()
            return BackupSection.entries.find { it.entryName == name }
        }
    }

    /**
     * The logger and MDC members all do nothing: every name gets the same NOP logger, reads return
     * null, and writes are ignored.
     */
    override fun getLogger(name: String): Logger = NOPLogger.NOP_LOGGER
    override fun clear() {}
    override fun setContextMap(contextMap: MutableMap<String, String>) {}
    override fun getCopyOfContextMap(): MutableMap<String, String>? = null
    override fun put(key: String?, value: String?) {}
    override fun get(key: String?): String? = null
    override fun remove(key: String?) {}

    /**
     * Shows the slider value shifted by one with no decimals, so 0f is shown as "1" and 4f as "5".
     */
    override fun getFormattedValue(value: Float): String = (value + 1).format(0)

    /**
     * A position of 0 is the centred page, -1 the page to its left or above, and 1 the page to its
     * right or below. Each branch first cancels the pager's scroll offset so that pages stay
     * stacked in place. The large camera distance softens perspective distortion during 3D
     * rotation.
     */
    override fun transformPage(page: View, position: Float) {
        when (variant) {
            // The incoming page (position above 0) swings about its right edge. At 0.5 it is
            // rotated by 60 degrees and placed above the current page by translationZ 2.
            15 -> page.apply {
                // Anchor point control
                translationX = -position * width
                pivotX = width.toFloat()
                pivotY = height / 2f
                cameraDistance = 20000f

                // Hide out of bounds pages
                if (position < -1f || position > 1f) {
                    alpha = 0f
                    rotationY = 0f
                    translationZ = -1f
                } else if (position <= 0f) {
                    alpha = 1f
                    rotationY = 0f
                    translationZ = 0f
                } else if (position > 0f) {
                    // Rotate in our out appropriately
                    alpha = 1f
                    rotationY = 120 * position
                    translationZ = 2f
                }
            }

            // This mirrors variant 15: the pivot is the left edge, and only the outgoing page
            // (position 0 or below) rotates, so -0.5 gives -60 degrees.
            16 -> page.apply {
                // Anchor point control
                translationX = -position * width
                pivotX = 0f
                pivotY = height / 2f
                cameraDistance = 20000f

                // Hide out of bounds pages
                if (position < -1f || position > 1f) {
                    alpha = 0f
                    rotationY = 0f
                    translationZ = -1f
                } else if (position <= 0f) {
                    // Rotate in our out appropriately
                    alpha = 1f
                    rotationY = 120 * position
                    translationZ = 2f
                } else if (position > 0f) {
                    alpha = 1f
                    rotationY = 0f
                    translationZ = 0f
                }
            }

            else -> page.apply {
                // Anchor point control
                translationY = -position * height
                pivotX = width / 2f
                pivotY = height * 0.2f
                cameraDistance = 20000f

                // Hide out of bounds pages
                if (position < -1f || position > 1f) {
                    alpha = 0f
                    rotationX = 0f
                    translationZ = -1f
                } else if (position <= 0f) {
                    // Rotate in our out appropriately
                    alpha = 1f
                    rotationX = -120 * position
                    translationZ = 2f
                } else if (position > 0f) {
                    alpha = 1f
                    rotationX = 0f
                    translationZ = 0f
                }
            }
        }
    }

    /**
     * Because the work is unique under "cleanup" with the KEEP policy, a request is dropped while
     * pending or running work with that name exists. It runs expedited when quota allows and as
     * normal work otherwise. Retries back off linearly from 10 minutes. The call suspends until
     * the enqueue operation completes.
     */
    suspend fun enqueue(context: Context) {
        val request: OneTimeWorkRequest = OneTimeWorkRequestBuilder<LocalStorageCleanupWorker>()
            .addTag("cleanup")
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10,
                TimeUnit.MINUTES
            ).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "cleanup",
            ExistingWorkPolicy.KEEP,
            request
        ).await()
    }
}
