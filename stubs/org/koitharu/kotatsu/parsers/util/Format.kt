// Stand-in for the number formatting of the parsers library, which no registry serves here.
package org.koitharu.kotatsu.parsers.util

import java.util.Locale

/**
 * The number rounded to [decimals] decimals.
 */
fun Number.format(decimals: Int): String = String.format(Locale.ROOT, "%.${decimals}f", toDouble())
