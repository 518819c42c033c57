/*
 * A base class for call processings. It keeps the Context it was built with and groups the shared
 * constants: call directions, recorder kinds, and the checked exception, with its codes, that file
 * preparation throws.
 */
package io.evsavia.services.processing;

import android.content.Context;

/**
 * The context of a call processing, and the constants of its calls, recorders and errors.
 */
public abstract class ProcessingBase {

	/**
	 * Fixed at construction; ServiceProcessing passes its Service here, so getContext() returns
	 * the hosting service.
	 */
	private final Context context;

	protected ProcessingBase(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Directions of a call; they are also the record groups (1 incoming, 2 outgoing).
	 */
	public static final class CallDirection {
		public static final int INCOMING = 1;
		public static final int OUTGOING = 2;

		private CallDirection() {
		}
	}

	/**
	 * The recorder of a record: MediaRecorder for AMR and MP4 (AAC), AudioRecord into WAV for WAV,
	 * AudioRecord.Builder into WAV for WAVQ (API 29 and later).
	 */
	public enum EncoderType {
		AMR,
		MP4,
		WAV,
		WAVQ
	}

	/**
	 * Codes of a ProcessingException: why the record's file could not be prepared.
	 */
	public static final class ErrorCode {
		public static final int ERROR_CREATE_DIR = 1;
		public static final int ERROR_EMPTY_PATH = 2;
		public static final int ERROR_FILE_EXISTS = 3;
		public static final int ERROR_CREATE_FILE = 4;

		private ErrorCode() {
		}
	}

	public static class ProcessingException extends Exception {
		/**
		 * One of the ErrorCode values, for example ERROR_FILE_EXISTS (3), which a handler reads
		 * back through getCode() to tell the failures apart.
		 */
		private final int code;

		public ProcessingException(String message, int code) {
			super(message);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
