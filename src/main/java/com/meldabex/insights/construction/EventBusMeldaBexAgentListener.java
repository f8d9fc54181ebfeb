/*
 * A singleton listener that turns completed agent responses into AgentResponseEvent posts on the
 * default EventBus, so subscribers receive the result instead of a direct callback.
 */
package com.meldabex.insights.construction;

import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.http.utils.BodyResponseWrapper;

import org.greenrobot.eventbus.EventBus;

public class EventBusMeldaBexAgentListener extends FunctionalAgentListener {

    private EventBusMeldaBexAgentListener() {
    }

    public static EventBusMeldaBexAgentListener getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        public static final EventBusMeldaBexAgentListener instance = new EventBusMeldaBexAgentListener();
    }

    public void postAgentResponse(BodyResponseWrapper wrapper) {
        EventBus.getDefault().post(new AgentResponseEvent(wrapper));
    }

    @Override
    public void onCompletion(String fragmentTag, Object response) {
        // The fragment tag is ignored and the response is cast without a check, so a response that
        // is not a BodyResponseWrapper throws ClassCastException here.
        postAgentResponse((BodyResponseWrapper) response);
    }
}
