package result;

/**
 * Result handed to {@link app.callback.ResultCallback#onResult}.
 */
public class ResultData {
}
