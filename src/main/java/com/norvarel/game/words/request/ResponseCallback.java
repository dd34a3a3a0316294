package com.norvarel.game.words.request;

/**
 * Hears a game back-end call on the main thread: onSuccess with each answer, onFailed when none
 * came, onCancel when it was cancelled; onFinish after any of them.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailed(GameApiException e);

    /**
     * An optional hook, empty by default, so callers override it only when needed.
     */
    public void onCancel() {
    }

    public void onFinish() {
    }
}
