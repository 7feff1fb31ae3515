/*
 * Callback contract that receives one result.ResultData object when a response arrives.
 */
package app.callback;

public interface ResultCallback extends BaseCallback {

    void onResult(result.ResultData response);

}
