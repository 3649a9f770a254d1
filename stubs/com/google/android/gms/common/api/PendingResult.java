// Stand-in for Play services PendingResult (basement 16.0.1 lacks it): a result delivered later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** The callback gets the result on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
