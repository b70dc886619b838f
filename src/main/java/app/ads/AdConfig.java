/*
 * Holds the ordering setting that AdManager reads when choosing ad networks.
 */
package app.ads;

/**
 * Comma-separated order of ad networks tried by AdManager.
 */
public class AdConfig {
    public static String adSequence = "admob";
}
