/*
 * Receiver of the parsed History once a history request finishes.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.History;

public interface OnGetHistoryResultListener {
    void onGetHistoryFinished(History history);
}
