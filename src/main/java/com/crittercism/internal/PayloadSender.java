/*
 * Abstract base for senders that send app info with a list of events, using the config and headers
 * set once when it is built.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class PayloadSender {
	protected ClientConfig settings;
	protected Map<String, String> headers;

	public PayloadSender(ClientConfig config) {
		settings = config;
		// Headers are built from the same config once here, so every transmit call in a subclass
		// can reuse them.
		headers = ProtocolHeaders.create(config);
	}

	/**
	 * Each subclass sends the events its own way, and any I/O failure reaches the caller as an
	 * IOException.
	 */
	public abstract ProtocolHeaders transmit(AppInfo appInfo, List<? extends Event> events) throws IOException;
}
