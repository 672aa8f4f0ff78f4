package org.lansaza.lib.extensions

/**
 * Worked example: 212 °F gives (212 - 32) * 5/9 = 100 °C, and 32 °F gives 0.
 */
fun Double.fahrenheitToCelsius() = (this - 32) * (5.0 / 9.0)

fun Float.fahrenheitToCelsius() = this.toDouble().fahrenheitToCelsius().toFloat()

/**
 * Convert to Meters Per Second
 */
fun Double.mphToMps() = this / 2.236_936_292_054_4

/**
 * Convert Meters Per Second to Miles Per Hours
 */
fun Double.mpsToMph() = this * 2.236_936_292_054_4

fun Float.mpsToMph() = this.toDouble().mpsToMph().toFloat()

/**
 * 36 km/h divided by 3.6 gives 10 m/s.
 */
fun Double.kmhToMps() = this / 3.6

fun Float.kmhToMps() = this.toDouble().kmhToMps().toFloat()

/**
 * Inverse of fahrenheitToCelsius: 100 °C gives 100 * 1.8 + 32 = 212 °F.
 */
fun Double.celsiusToFahrenheit() = this * 1.8 + 32

fun Float.celsiusToFahrenheit() = this.toDouble().celsiusToFahrenheit().toFloat()

/**
 * Convert cardinal direction (N/S/E/W) to actual angle
 */
fun String.compassRoseToDegrees(): Int = when (this) {
    "N" -> 0
    "NE" -> 45
    "E" -> 90
    "SE" -> 135
    "S" -> 180
    "SW" -> 225
    "W" -> 270
    "NW" -> 315
    else -> 0
}
