/*
 * Event that carries a response wrapper together with that wrapper's payload read as an integer
 * code.
 */
package com.meldabex.insights.account.event;

import com.meldabex.insights.event.Event;
import com.meldabex.insights.http.utils.BodyResponseWrapper;

public class AgentResponseEvent extends Event {

    private Object code;
    private BodyResponseWrapper wrapper;

    /**
     * With a null wrapper, both fields stay null, so getCode returns -1 and getWrapper returns
     * null.
     */
    public AgentResponseEvent(BodyResponseWrapper wrapper) {
        if (wrapper != null) {
            this.code = wrapper.getPayloadAsInt();
            this.wrapper = wrapper;
        }
    }

    public int getCode() {
        // Returns -1 when no code was stored or when the stored value is not an Integer.
        if (code != null && code instanceof Integer) {
            return (Integer) code;
        }
        return -1;
    }

    public BodyResponseWrapper getWrapper() {
        return wrapper;
    }
}
