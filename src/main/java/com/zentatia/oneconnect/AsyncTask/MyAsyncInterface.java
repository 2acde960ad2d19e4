/*
 * Receives the response string, or an empty string, from the request classes.
 */
package com.zentatia.oneconnect.AsyncTask;

public interface MyAsyncInterface {
    public void MyAsyncInterfaceMethod(String response);
}
