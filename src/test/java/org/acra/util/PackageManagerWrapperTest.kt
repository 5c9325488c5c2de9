/*
 * Robolectric tests of package helpers: hasSignatures, versionCodeLong and a text view's
 * textMetricsParams. API-dependent branches run through atSdk, which fakes the SDK level. In
 * hasSignatures maps, value 0 marks a raw certificate and 1 its SHA-256 digest, as the
 * signed-package test shows.
 */
package org.acra.util

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import android.text.Layout
import androidx.appcompat.widget.AppCompatTextView
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PackageManagerWrapperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val packageManager = context.packageManager
    private val certificate = byteArrayOf(1, 2, 3)

    /**
     * Overwrites Build.VERSION.SDK_INT by reflection and restores it in finally, so a failing
     * block doesn't leave later tests on the faked level.
     */
    private fun atSdk(sdk: Int, block: () -> Unit) {
        val current = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        try {
            block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", current)
        }
    }

    @Test
    fun hasSignaturesChecksEveryEntryBeforeLookingUp() {
        // An empty map for a package that isn't installed gives false. Each malformed map below
        // (null key, null value, type 2) throws IllegalArgumentException even though the package
        // is missing, so validation comes before the lookup.
        assertFalse(hasSignatures(packageManager, "missing", emptyMap()))
        for (certificates in listOf<Map<ByteArray?, Int?>>(
            mapOf(certificate to 0, null to 0),
            mapOf(certificate to null),
            mapOf(certificate to 2),
        )) {
            assertThrows(IllegalArgumentException::class.java) { hasSignatures(packageManager, "missing", certificates) }
        }
    }

    @Test
    fun hasSignaturesBeforeApi28MatchesPackageSignatures() {
        shadowOf(packageManager).installPackage(PackageInfo().apply {
            packageName = "signed"
            signatures = arrayOf(Signature(certificate))
        })
        val digest = MessageDigest.getInstance("SHA-256").digest(certificate)
        // API 27 takes the older signatures path, which the installed PackageInfo fills.
        atSdk(27) {
            assertTrue(hasSignatures(packageManager, "signed", mapOf(certificate to 0)))
            assertFalse(hasSignatures(packageManager, "signed", mapOf(byteArrayOf(9) to 0)))
            assertTrue(hasSignatures(packageManager, "signed", mapOf(digest to 1)))
            // Each entry matches alone, yet both together give false.
            assertFalse(hasSignatures(packageManager, "signed", mapOf(certificate to 0, digest to 1)))
        }
    }

    @Test
    fun versionCodeLongFollowsApiLevel() {
        // The long code is 2^32 + 5: at the current level versionCodeLong returns it whole; at API
        // 27 only the lower 32 bits, 5, remain.
        val info = PackageInfo().apply { longVersionCode = (1L shl 32) + 5 }
        assertEquals((1L shl 32) + 5, info.versionCodeLong)
        atSdk(27) { assertEquals(5L, info.versionCodeLong) }
    }

    @Test
    fun textMetricsParamsFollowTheView() {
        val view = AppCompatTextView(context)
        view.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        // The params reflect the break strategy just set on the view.
        assertEquals(Layout.BREAK_STRATEGY_SIMPLE, view.textMetricsParams.breakStrategy)
    }
}
