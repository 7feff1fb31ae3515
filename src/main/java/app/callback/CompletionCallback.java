/*
 * Callback contract with one no-argument method that signals that work has finished.
 */
package app.callback;

public interface CompletionCallback extends BaseCallback {

    void onFinished();

}
