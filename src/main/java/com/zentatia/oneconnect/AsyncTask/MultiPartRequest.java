/*
 * Receives the response string from AsyncTaskImage, or an empty string.
 */
package com.zentatia.oneconnect.AsyncTask;

public interface MultiPartRequest {
    public void myResponseMethod(String myResponse) ;
}
