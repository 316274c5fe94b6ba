/*
 * Generic callback reporting success or failure, both typed with the same T.
 */
package com.pelberen.inter;

public interface IIkkCallback<T> {
    void OnComplete(T result);
    void OnFail(T errorStr);
}
