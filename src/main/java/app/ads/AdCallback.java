package app.ads;

/**
 * Passed along with an ad request; the placements in use hand in none and expect no calls back.
 */
public interface AdCallback {
}
