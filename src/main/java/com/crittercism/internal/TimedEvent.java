/*
 * A named timed event with a start time, an optional end time, a timeout and a list of begin/end
 * transitions. getElapsedTime derives its duration from those values. setState closes a queued
 * event, marking it finished if it ran past its timeout. The nested serializer writes events as
 * JSON and reads them back. Constant classes stand in for enums, with values numbered from 1.
 */
package com.crittercism.internal;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimedEvent implements Event {
	String sequenceNumber = SessionIds.IdType.nextSequenceNumber();
	public String name;
	public int state = EventState.QUEUED;
	public long timeout = -1L;
	public int value = -1;
	public long startTime;
	/**
	 * -1 means the event has not ended, and getElapsedTime then measures up to the current time.
	 */
	public long endTime = -1L;
	List<Transition> lifeCycleTransitions = new LinkedList();

	public int eventType = EventKind.LOW;
	float rate = 1.0F;
	UUID eventId;

	TimedEvent() {
	}

	public TimedEvent(String name, long startTime, int value, long timeout, int type) {
		eventId = UUID.randomUUID();
		// Names longer than 255 characters are cut to their first 255.
		if (name.length() > 255) {
			name = name.substring(0, 255);
		}
		this.name = name;
		this.value = value;
		this.startTime = startTime;
		this.timeout = timeout;
		eventType = type;
	}

	@Override
	public final Object toJson() {
		// Always throws; events are turned into JSON by EventFileSerializer instead.
		throw new UnsupportedOperationException("remove toJSON");
	}

	/**
	 * Sorts the transitions by time and permanently removes those before startTime or after the
	 * end point, so this call changes the stored list. A finished event reports its timeout. A
	 * HIGH event, or one with no transitions left, reports plain wall-clock time from start to
	 * end.
	 */
	public final long getElapsedTime() {
		long now = endTime;
		if (now < 0L) {
			now = System.currentTimeMillis();
		}

		Collections.sort(lifeCycleTransitions);
		Iterator<Transition> transitionIterator = lifeCycleTransitions.iterator();
		while (transitionIterator.hasNext()) {
			Transition transition = transitionIterator.next();
			if (transition.time < startTime || transition.time > now) {
				transitionIterator.remove();
			}
		}

		if (state == EventState.FINISHED) {
			return timeout;
		}
		if ((this.eventType == EventKind.HIGH) || (this.lifeCycleTransitions.size() == 0)) {
			return now - this.startTime;
		}

		long elapsedTime = 0L;
		// The state before the first transition is taken to be the opposite of that transition's
		// type.
		int runningState = this.lifeCycleTransitions.get(0).type;
		if (runningState == 2) {
			runningState = 1;
		} else {
			runningState = 2;
		}

		long lastTimestamp = this.startTime;
		Iterator<Transition> countingIterator = this.lifeCycleTransitions.iterator();

		while (countingIterator.hasNext()) {
			Transition t = countingIterator.next();
			if (t.time < this.startTime) {
				continue;
			} else if (t.time > now) {
				break;
			}

			// Time accrues only while the current state is 2 (END). With start 0, BEGIN at 10, END
			// at 30 and now at 50, the state is 2 until 10 (adds 10), 1 until 30 (adds nothing),
			// then 2 until 50 (adds 20), for a total of 30.
			if (runningState == 2) {
				elapsedTime += t.time - lastTimestamp;
			}
			lastTimestamp = t.time;
			runningState = t.type;
		}

		if (runningState == 2) {
			elapsedTime += now - lastTimestamp;
		}

		return elapsedTime;
	}

	/**
	 * Only a QUEUED event can change state, so later calls are ignored. endTime is set first
	 * because getElapsedTime measures up to it. An event whose elapsed time exceeds the timeout
	 * becomes FINISHED whatever state was requested.
	 */
	public final void setState(int state, long when) {
		if (this.state != EventState.QUEUED) {
			return;
		}
		endTime = when;
		if (getElapsedTime() > timeout) {
			this.state = EventState.FINISHED;
		} else {
			this.state = state;
		}
	}

	@Override
	public final String getSequenceNumber() {
		return sequenceNumber;
	}

	public static final class EventFileSerializer implements FileReaders.FileReader {
		@Override
		public final void write(Event event, OutputStream outputStream) throws IOException {
			TimedEvent timedEvent = (TimedEvent) event;
			try {
				JSONObject json = new JSONObject();
				json.put("name", timedEvent.name);
				// Constants are stored minus one, as zero-based indexes, and readFile maps them
				// back through values(). For example, STARTED (3) is written as 2, and values()[2]
				// is 3.
				json.put("state", timedEvent.state - 1);
				json.put("timeout", timedEvent.timeout);
				json.put("value", timedEvent.value);
				json.put("startTime", timedEvent.startTime);
				json.put("endTime", timedEvent.endTime);
				json.put("sequenceNumber", timedEvent.sequenceNumber);
				json.put("rate", (double) timedEvent.rate);
				json.put("type", timedEvent.eventType - 1);
				JSONArray transitionsJSON = new JSONArray();
				for (Transition transition : timedEvent.lifeCycleTransitions) {
					transitionsJSON.put(new JSONObject().put("type", transition.type - 1)
						.put("time", transition.time));
				}
				json.put("lifeCycleTransitions", transitionsJSON);
				json.put("eventId", timedEvent.eventId.toString());
				outputStream.write(json.toString().getBytes("UTF8"));
			} catch (JSONException jsone) {
				throw new IOException(jsone.getMessage());
			}
		}

		@Override
		public final Event readFile(File eventFile) {
			try {
				try {
					JSONObject json = new JSONObject(FileUtils.readFileAsString(eventFile));
					TimedEvent timedEvent = new TimedEvent();
					timedEvent.name = json.getString("name");
					timedEvent.state = EventState.values()[json.getInt("state")];
					timedEvent.timeout = json.getLong("timeout");
					timedEvent.value = json.getInt("value");
					timedEvent.startTime = json.getLong("startTime");
					timedEvent.endTime = json.getLong("endTime");
					timedEvent.sequenceNumber = json.getString("sequenceNumber");
					timedEvent.rate = ((float) json.getDouble("rate"));
					timedEvent.eventType = EventKind.values()[json.getInt("type")];
					JSONArray transitionsJSON = json.getJSONArray("lifeCycleTransitions");
					for (int i = 0; i < transitionsJSON.length(); i++) {
						JSONObject transition = transitionsJSON.getJSONObject(i);
						timedEvent.lifeCycleTransitions.add(new Transition(transition));
					}
					timedEvent.eventId = UUID.fromString(json.getString("eventId"));
					return timedEvent;
				} catch (JSONException jsone) {
					throw new IOException(jsone.getMessage());
				}
			} catch (Throwable thrown) {
				// Any failure, including the IOException from bad JSON, leaves readFile unchecked
				// even though the method declares no exceptions.
				throw sneakyThrow(thrown);
			}
		}

		// Rethrows any exception, checked ones included, without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	/**
	 * Ordered by time alone; transitions with equal times compare as equal whatever their type.
	 */
	static final class Transition implements Comparable {
		public int type;
		public long time;

		public Transition(int type, long time) {
			this.type = type;
			this.time = time;
		}

		public Transition(JSONObject json) throws JSONException {
			this.type = TimedEvent.TransitionKind.values()[json.getInt("type")];
			this.time = json.getLong("time");
		}

		@Override
		public final int compareTo(@NonNull Object other) {
			Transition that = (Transition) other;
			if (this.time < that.time) {
				return -1;
			}
			if (this.time == that.time) {
				return 0;
			}
			return 1;
		}
	}

	public final static class EventKind {
		public final static int LOW = 1;
		public final static int MEDIUM = 2;
		public final static int HIGH = 3;
		private final static int[] VALUES = {LOW, MEDIUM, HIGH};

		public static int[] values() {
			// Returns a copy, so callers cannot change the shared table that readFile indexes
			// into.
			return VALUES.clone();
		}
	}

	public final static class EventState {
		public final static int NEW = 1;
		public final static int QUEUED = 2;
		public final static int STARTED = 3;
		public final static int PAUSED = 4;
		public final static int RESUMED = 5;
		public final static int FINISHED = 6;
		public final static int FAILED = 7;
		public final static int CANCELLED = 8;
		public final static int EXPIRED = 9;
		private final static int[] VALUES = {NEW, QUEUED, STARTED, PAUSED, RESUMED, FINISHED, FAILED, CANCELLED, EXPIRED};

		public static int[] values() {
			return VALUES.clone();
		}
	}

	final static class TransitionKind {
		public final static int BEGIN = 1;
		public final static int END = 2;
		private final static int[] VALUES = {BEGIN, END};

		public static int[] values() {
			return VALUES.clone();
		}
	}

	public static final class Counter {
		int value = 1;
	}
}
