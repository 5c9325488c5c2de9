/*
 * Top-level helpers, most of them thin Kotlin wrappers over platform getters and factories. The
 * substantial one is hasSignatures. It checks a package's signing certificates against a map from
 * certificate bytes to an input type. First it validates every entry and reads the package's
 * signers. On API 28 and later, each entry goes to PackageManager.hasSigningCertificate. On older
 * releases, raw X.509 bytes or SHA-256 digests are compared with the package's signatures.
 * versionCodeLong picks the long or int version code by API level.
 */
package org.acra.util

import android.app.job.JobParameters
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Picture
import android.graphics.drawable.Icon
import android.hardware.biometrics.BiometricPrompt
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.DisplayCutout
import android.view.ViewConfiguration
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.util.Arrays
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.Mac

/**
 * These are the only two type codes accepted: validation rejects any other value.
 */
private const val CERT_INPUT_RAW_X509 = 0
private const val CERT_INPUT_SHA256 = 1

fun getNetwork(parameters: JobParameters) {
    // Only the getter call is made; its result is discarded
    parameters.network
}

fun hasSignatures(packageManager: PackageManager, packageName: String, certificates: Map<ByteArray?, Int?>): Boolean {
    // An empty map yields false rather than passing vacuously.
    if (certificates.isEmpty()) return false
    for ((bytes, type) in certificates) {
        // Invalid entries throw IllegalArgumentException before the package manager is queried.
        require(bytes != null) { "Cert byte array cannot be null when verifying $packageName" }
        requireNotNull(type) { "Type must be specified for cert when verifying $packageName" }
        require(type == CERT_INPUT_RAW_X509 || type == CERT_INPUT_SHA256) {
            "Unsupported certificate type $type when verifying $packageName"
        }
    }
    // getPackageInfo throws NameNotFoundException when the package is not installed.
    val signers: Array<android.content.pm.Signature>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!
            if (signingInfo.hasMultipleSigners()) signingInfo.apkContentsSigners else signingInfo.signingCertificateHistory
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        }
    val packageSignatures: List<android.content.pm.Signature> =
        if (signers == null) Collections.emptyList() else Arrays.asList(*signers)

    // Every entry must match, and the first mismatch returns false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        for (bytes in certificates.keys) {
            if (!packageManager.hasSigningCertificate(packageName, bytes!!, certificates[bytes]!!)) return false
        }
        return true
    }

    // More requested certificates than package signatures cannot all match. For example, 3 entries
    // against 2 signatures returns false.
    if (packageSignatures.isEmpty() || certificates.size > packageSignatures.size) return false

    // Digests are computed only when some entry is SHA-256, one per package signature.
    val sha256ByteArrays = if (certificates.containsValue(CERT_INPUT_SHA256)) {
        Array(packageSignatures.size) { packageSignatures[it].toByteArray() }
            .map { certificateBytes ->
                try {
                    val sha256 = MessageDigest.getInstance("SHA256")
                    sha256.digest(certificateBytes)
                } catch (e: NoSuchAlgorithmException) {
                    throw RuntimeException("Device doesn't support SHA256 cert checking", e)
                }
            }.toTypedArray()
    } else {
        null
    }

    for (bytes in certificates.keys) {
        when (certificates[bytes]) {
            // A raw entry matches when some package signature holds equal bytes.
            CERT_INPUT_RAW_X509 -> if (!packageSignatures.containsAll(listOf(android.content.pm.Signature(bytes!!)))) return false
            // A digest entry needs at least one package digest with identical content.
            CERT_INPUT_SHA256 -> if (sha256ByteArrays!!.none { it.contentEquals(bytes) }) return false
            else -> throw IllegalArgumentException("Unsupported certificate type ${certificates[bytes]}")
        }
    }
    return true
}

val DisplayCutout.safeInsetTop
    get() = getSafeInsetTop()

val DisplayCutout.safeInsetBottom
    get() = getSafeInsetBottom()

val DisplayCutout.safeInsetLeft
    get() = getSafeInsetLeft()

val DisplayCutout.safeInsetRight
    get() = getSafeInsetRight()

fun shouldShowMenuShortcutsWhenKeyboardPresent(configuration: ViewConfiguration) =
    configuration.shouldShowMenuShortcutsWhenKeyboardPresent()

val ViewConfiguration.scaledHoverSlop
    get() = getScaledHoverSlop()

/**
 * Each of these casts its argument to Icon and throws ClassCastException for any other type.
 */
fun getUri(icon: Any): Uri? = (icon as Icon).getUri()
fun getResId(icon: Any) = (icon as Icon).getResId()
fun getResPackage(icon: Any): String? = (icon as Icon).getResPackage()
fun getType(icon: Any) = (icon as Icon).getType()

val BiometricPrompt.CryptoObject.signature
    get() = this.getSignature()

fun create(signature: Signature): BiometricPrompt.CryptoObject =
    BiometricPrompt.CryptoObject(signature)

val BiometricPrompt.CryptoObject.mac
    get() = this.getMac()

fun create(mac: Mac): BiometricPrompt.CryptoObject =
    BiometricPrompt.CryptoObject(mac)

val BiometricPrompt.CryptoObject.cipher
    get() = this.getCipher()

fun create(cipher: Cipher): BiometricPrompt.CryptoObject =
    BiometricPrompt.CryptoObject(cipher)

val BiometricPrompt.AuthenticationResult.cryptoObject
    get() = this.getCryptoObject()

fun createAsync(looper: Looper) =
    Handler.createAsync(looper)

fun createBitmap(picture: Picture) =
    Bitmap.createBitmap(picture)

fun setFirstBaselineToTopHeight(view: TextView, pixels: Int) {
    view.firstBaselineToTopHeight = pixels
}

val AppCompatTextView.textMetricsParams
    get() = this.getTextMetricsParams()

/**
 * Widens the int code on releases before P.
 */
val PackageInfo.versionCodeLong: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()

val DecimalFormatSymbols.digitStrings
    get() = getDigitStrings()

fun getWebViewClassLoader() = WebView.getWebViewClassLoader()
