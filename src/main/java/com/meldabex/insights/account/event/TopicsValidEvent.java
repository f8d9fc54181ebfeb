/*
 * Account event carrying one validity flag, fixed at construction and read through isValid.
 */
package com.meldabex.insights.account.event;

public class TopicsValidEvent extends AccountEvent {

    private boolean valid;

    public TopicsValidEvent(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
