/*
 * Robolectric tests that pin down the unrelated members of AndroidLogDelegate: queuing the local
 * storage cleanup work, looking up backup sections by zip entry name, formatting a value,
 * transforming pages in three variants, reading image bounds, building a bare HTTP response,
 * turning dimensions into pixels, and logging. Each test runs on the Robolectric application
 * context and checks results directly. The cleanup test is the exception: it has to poll
 * WorkManager until the queued work finishes.
 */
package org.acra.log

import android.graphics.Bitmap
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import coil3.size.Dimension
import coil3.size.Scale
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.slf4j.helpers.NOPLogger
import org.vellelia.usagi.backups.domain.BackupSection

@RunWith(RobolectricTestRunner::class)
class AndroidLogDelegateTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun enqueueRunsCleanupOfLocalStorage() {
        val root = File(context.filesDir, "manga")
        val kept = File(root, "a/1.cbz")
        val temporary = File(root, "a/2.tmp")
        // Only a .tmp file lives under b/c, so the bottom-up cleanup deletes it, then c, then b,
        // which the last assertion checks; a/1.cbz keeps folder a alive.
        val alone = File(root, "b/c/3.tmp")
        for (file in listOf(kept, temporary, alone)) {
            file.parentFile!!.mkdirs()
            file.writeText("x")
        }
        // Initialised by hand with a default configuration before enqueue and getInstance use
        // WorkManager.
        WorkManager.initialize(context, Configuration.Builder().build())
        // enqueue suspends, so it runs under runBlocking; its work is found below by the unique
        // name cleanup.
        runBlocking { AndroidLogDelegate(0).enqueue(context) }

        val workManager = WorkManager.getInstance(context)
        lateinit var info: WorkInfo
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
        // tasks posted there can run; single() fails unless exactly one work item has that name.
        for (i in 1..200) {
            info = workManager.getWorkInfosForUniqueWork("cleanup").get().single()
            if (info.state.isFinished) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Any file the worker fails to delete makes it retry, which leaves the work unfinished and
        // fails this check.
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertTrue(kept.exists())
        assertFalse(temporary.exists())
        assertFalse(File(root, "b").exists())
    }

    @Test
    fun ofFindsSectionByEntryNameInAnyCase() {
        // The section's entryName is favourites, so matching ignores case; a name no section has
        // gives null.
        assertEquals(BackupSection.FAVOURITES, AndroidLogDelegate.of(ZipEntry("Favourites")))
        assertNull(AndroidLogDelegate.of(ZipEntry("cover.png")))
    }

    @Test
    fun formattedValueIsValuePlusOneWithoutDecimals() {
        // 4.6 plus one is 5.6, which rounds to 6 with no decimals.
        assertEquals("6", AndroidLogDelegate(0).getFormattedValue(4.6f))
    }

    private fun transform(variant: Int, position: Float): List<Float> {
        // Laid out 100 wide and 200 tall, so translations come out in multiples of those sizes.
        val page = View(context).apply { layout(0, 0, 100, 200) }
        AndroidLogDelegate(variant).transformPage(page, position)
        return page.run { listOf(translationX, translationY, pivotX, pivotY, rotationX, rotationY, alpha, translationZ) }
    }

    @Test
    fun transformPageRotatesOnePageAndHidesPagesOutOfBounds() {
        // translationX, translationY, pivotX, pivotY, rotationX, rotationY, alpha, translationZ
        assertEquals(listOf(50f, 0f, 100f, 100f, 0f, 0f, 1f, 0f), transform(15, -0.5f))
        // Variant 15 at 0.5 is shifted back by half the width, turned 60 degrees about its right
        // edge and raised to translationZ 2; at -0.5 it only shifts.
        assertEquals(listOf(-50f, 0f, 100f, 100f, 0f, 60f, 1f, 2f), transform(15, 0.5f))
        // A page more than one page away is hidden with alpha 0 and translationZ -1.
        assertEquals(listOf(-200f, 0f, 100f, 100f, 0f, 0f, 0f, -1f), transform(15, 2f))
        // Variant 16 mirrors 15: pages at negative positions turn -60 degrees about the left edge.
        assertEquals(listOf(50f, 0f, 0f, 100f, 0f, -60f, 1f, 2f), transform(16, -0.5f))
        assertEquals(listOf(-50f, 0f, 0f, 100f, 0f, 0f, 1f, 0f), transform(16, 0.5f))
        assertEquals(listOf(200f, 0f, 0f, 100f, 0f, 0f, 0f, -1f), transform(16, -2f))
        // Variant 0 works vertically, shifting by the height and turning the page at -0.5 about
        // rotationX, with pivot (50, 40).
        assertEquals(listOf(0f, 100f, 50f, 40f, 60f, 0f, 1f, 2f), transform(0, -0.5f))
        assertEquals(listOf(0f, -100f, 50f, 40f, 0f, 0f, 1f, 0f), transform(0, 0.5f))
        assertEquals(listOf(0f, -400f, 50f, 40f, 0f, 0f, 0f, -1f), transform(0, 2f))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapSizeReadsBoundsAndRejectsNonImages() {
        val png = ByteArrayOutputStream()
        // NATIVE graphics mode makes this a real 3 by 2 PNG that the bounds reader can decode.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        assertEquals(Size(3, 2), AndroidLogDelegate.getBitmapSize(png.toByteArray().inputStream()))
        // Bytes that are no image raise IllegalStateException rather than returning a size.
        assertThrows(IllegalStateException::class.java) { AndroidLogDelegate.getBitmapSize("text".byteInputStream()) }
    }

    @Test
    fun httpResponseIsStatusLineAndBlankLine() {
        // Status code with no reason phrase, then CRLF and the blank line that ends the headers,
        // encoded as ISO-8859-1.
        assertArrayEquals("HTTP/1.1 404\r\n\r\n".toByteArray(Charsets.ISO_8859_1), AndroidLogDelegate.httpResponse(404))
    }

    @Test
    fun toPxResolvesUndefinedByScale() {
        // A defined dimension passes through; Undefined becomes Int.MIN_VALUE for FILL and
        // Int.MAX_VALUE for FIT.
        assertEquals(42, AndroidLogDelegate.toPx(Dimension(42), Scale.FILL))
        assertEquals(Int.MIN_VALUE, AndroidLogDelegate.toPx(Dimension.Undefined, Scale.FILL))
        assertEquals(Int.MAX_VALUE, AndroidLogDelegate.toPx(Dimension.Undefined, Scale.FIT))
    }

    @Test
    fun logsReachAndroidLogAndSlf4jKeepsNothing() {
        val error = RuntimeException()
        AndroidLogDelegate.e("T", "e", error)
        AndroidLogDelegate.w("T", "w", error)
        AndroidLogDelegate.i("T", "i")
        AndroidLogDelegate.w("T", "w2")
        // ShadowLog keeps records in order with their priority, so this checks that each call
        // reaches the matching Log level.
        val logs = ShadowLog.getLogsForTag("T")
        assertEquals(
            listOf(Log.ERROR to "e", Log.WARN to "w", Log.INFO to "i", Log.WARN to "w2"),
            logs.map { it.type to it.msg },
        )
        // The throwable given to w is passed on to Log.
        assertSame(error, logs[1].throwable)

        val delegate = AndroidLogDelegate(0)
        // The SLF4J side is a no-op: any name gets NOP_LOGGER, and put stores nothing, so get
        // returns null.
        assertSame(NOPLogger.NOP_LOGGER, delegate.getLogger("any"))
        delegate.put("key", "value")
        assertNull(delegate.get("key"))
    }
}
