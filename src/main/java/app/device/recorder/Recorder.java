/*
 * The contract shared by the recorders that each write a call into one file.
 */
package app.device.recorder;

/**
 * A recorder of one call into one file: start, stop, and whether it is recording now.
 */
public interface Recorder {

	void start();

	void stop();

	boolean isRecording();

	String getFilePath();
}
