// Stand-in for the Play services Api token (basement 16.0.1 lacks it): names an API a GoogleApiClient uses.
package com.google.android.gms.common.api;

/** Type token for an API whose options are of type O. */
public final class Api<O> {
}
