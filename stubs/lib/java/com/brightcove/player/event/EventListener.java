// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
