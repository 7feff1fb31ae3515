package app.callback;

/**
 * Marker supertype of the app's callbacks.
 */
public interface BaseCallback {
}
