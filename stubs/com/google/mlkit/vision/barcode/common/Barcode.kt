// Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode.common): one code that ZXing read.
package com.google.mlkit.vision.barcode.common

/**
 * Holds only rawValue, where ML Kit's Barcode also gives format, corner points and bounding box.
 */
class Barcode(val rawValue: String?)
