/*
 * Enumerates crop demo presets, of which RECT is the only one.
 */
package com.zallalio.tplus.Receipt;

enum CropDemoPreset {
    RECT
}
