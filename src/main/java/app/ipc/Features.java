/*
 * Declares a single Feature constant and an array holding it as the full feature list.
 */
package app.ipc;

import app.feature.Feature;

public abstract class Features {

    public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
    public static final Feature[] allFeatures = { clientTelemetry };
}
