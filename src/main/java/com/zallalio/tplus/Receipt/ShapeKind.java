/*
 * Declares the shape kinds for this package; RECT is the only one.
 */
package com.zallalio.tplus.Receipt;

enum ShapeKind {
    RECT
};
