/*
 * Streams PCM from an AudioRecord into a file and then completes it as WAV. A latch lets another
 * thread wait until the header is in place. write runs on the recording thread and awaitFinished
 * on the stopping thread. Each instance serves one recording, because the latch counts down only
 * once.
 */
package app.device.recorder;

import android.media.AudioRecord;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Writes what a 16-bit PCM AudioRecord reads into a WAV file: a 44-byte header, then the samples.
 * The header's sizes are written once the reading ends, by the thread that wrote the samples.
 */
final class WavFile {

	private static final int HEADER_SIZE = 44;

	private final CountDownLatch finished = new CountDownLatch(1);

	/** Reads until the recorder stops recording. Runs on the recorder's thread. */
	void write(AudioRecord record, int bufferSize, Recorder recorder) {
		try (RandomAccessFile file = new RandomAccessFile(recorder.getFilePath(), "rw")) {
			// Truncating first drops longer content left at this path by an earlier file. The 44
			// zero bytes reserve the slot that writeHeader fills once reading ends.
			file.setLength(0);
			file.write(new byte[HEADER_SIZE]);
			byte[] buffer = new byte[bufferSize];
			int dataSize = 0;
			while (recorder.isRecording()) {
				int read = record.read(buffer, 0, buffer.length);
				if (read > 0) {
					file.write(buffer, 0, read);
					dataSize += read;
				}
			}
			writeHeader(file, record.getSampleRate(), record.getChannelCount(), dataSize);
		} catch (IOException e) {
			Log.e("WavFile", "Writing " + recorder.getFilePath(), e);
		} finally {
			// Counted down on success and on failure alike, so a waiting thread is released as
			// soon as write ends.
			finished.countDown();
		}
	}

	/** Waits until the file is complete, so that a stopped record can be read at once. */
	void awaitFinished() {
		try {
			// Returns after five seconds whether or not write has finished; the result of await is
			// not checked.
			finished.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void writeHeader(RandomAccessFile file, int sampleRate, int channels, int dataSize) throws IOException {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(HEADER_SIZE - 8 + dataSize);
		header.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
		header.putShort((short) 1).putShort((short) channels).putInt(sampleRate);
		// Byte rate and block align assume 2 bytes per sample. For example, 44100 Hz stereo gives
		// 44100 * 2 * 2 = 176400 bytes per second and a block align of 4.
		header.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
		file.seek(0);
		file.write(header.array());
	}
}
