/*
 * Callback for reporting a failure, with a string that names its sender.
 */
package com.belderel.poltrack.intefaces;

public interface OnSomethingWentWrongListener {
    void onSomethingWentWrong(String sender);
}
