/*
 * Callbacks for start, stop, finish, reset, errors, messages and warnings.
 */
package app.ui.base;

public interface Reporter {

    void onStart();

    void onError(Exception e);

    void onMessage(String message);

    void onStop();

    void onFinish();

    void onReset();

    void onWarning(String message);

}
