// Stand-in for Play services' com.google.android.gms.common.api.Api (Play services is not served by
// any registry reached here): a plain marker naming an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
}
