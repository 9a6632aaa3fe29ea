/*
 * Receives request results tagged with the caller's requestCode.
 */
package com.galvavex.assistant.http;

public abstract class ResultListener {

    abstract public void onSuccess(String data, int requestCode) ;
    abstract public void onFailure(String message, int requestCode) ;
}
