package io.evsavia.recorder.base;

import app.device.recorder.Recorder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared record state for recorders; a new recorder starts in STOP.
 */
public abstract class RecorderBase implements Recorder {

	private RecordState recordState = RecordState.STOP;

	protected final void markStart(long millis) {
	}

	protected final RecordState getRecordState() {
		return recordState;
	}

	protected final void setRecordState(RecordState recordState) {
		// Null is rejected, so the state is always one of the three values.
		Intrinsics.checkParameterIsNotNull(recordState, "<set-?>");
		this.recordState = recordState;
	}

	@Override
	public boolean isRecording() {
		return this.recordState == RecordState.RECORD;
	}

	public enum RecordState {
		RECORD,
		PAUSE,
		STOP
	}

	/**
	 * The three codes are fixed at 1, 2 and 3 and reached through INSTANCE.
	 */
	public static final class ErrorCodes {

		private static final int GENERIC_ERROR = 1;
		private static final int STEREO_ERROR = 2;
		private static final int INIT_ERROR = 3;
		public static final ErrorCodes INSTANCE = new ErrorCodes();

		private ErrorCodes() {
		}

		public final int getGenericError() {
			return GENERIC_ERROR;
		}

		public final int getStereoError() {
			return STEREO_ERROR;
		}

		public final int getInitError() {
			return INIT_ERROR;
		}
	}

	/**
	 * The message must be non-null, and the three-argument form also needs a non-null cause.
	 */
	public static final class RecorderException extends Exception {
		private final int code;

		public RecorderException(String message, int code) {
			super(message);
			Intrinsics.checkParameterIsNotNull(message, "message");
			this.code = code;
		}

		public RecorderException(String message, Throwable throwable, int code) {
			super(message, throwable);
			Intrinsics.checkParameterIsNotNull(message, "message");
			Intrinsics.checkParameterIsNotNull(throwable, "throwable");
			this.code = code;
		}

		/**
		 * One of ErrorCodes: generic, stereo or init error.
		 */
		public final int getCode() {
			return code;
		}
	}
}
