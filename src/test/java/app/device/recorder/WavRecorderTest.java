/*
 * Runs each WAV recorder against a fake AudioRecord source that hands out 10000 known bytes, then
 * reads the file back. assertValidWav starts the recorder, waits until the data has reached the
 * file, and stops it. It then parses the canonical 44-byte header little-endian and checks every
 * field, and compares the bytes after the header with the samples.
 */
package app.device.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The WAV recorders write what the AudioRecord reads, under a header whose sizes match it. */
@RunWith(RobolectricTestRunner.class)
public class WavRecorderTest {
    private static final int SAMPLES_SIZE = 10000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] samples = new byte[SAMPLES_SIZE];

    @Before
    public void setUp() {
        // Byte i holds i modulo 256 as a signed byte, so a chunk that is dropped, doubled or
        // shifted changes the compared data.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
        // The AudioRecord gives these samples once, then nothing more.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The read position, kept across calls; synchronized guards it whichever thread the
            // recorder reads from.
            private int given;

            @Override
            public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Example: with 9000 bytes already given and a size of 4096, count is 1000; every
                // later call returns 0.
                int count = Math.min(size, samples.length - given);
                System.arraycopy(samples, given, data, offset, count);
                given += count;
                return count;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void wavRecorderWritesValidWav() throws Exception {
        File file = folder.newFile("a.wav");
        assertValidWav(new WavAudioRecorder(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, file.getPath()), file);
    }

    @Test
    public void wavQRecorderWritesValidWav() throws Exception {
        File file = folder.newFile("q.wav");
        assertValidWav(new WavQAudioRecorder(RuntimeEnvironment.getApplication(), new Intent(),
                MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, file.getPath()), file);
    }

    private void assertValidWav(Recorder recorder, File file) throws Exception {
        recorder.start();
        // Polls for up to 5 s until the file holds the header plus all samples, because writing
        // continues after start() returns; stopping earlier would cut the data short.
        long until = SystemClock.uptimeMillis() + 5000;
        while (file.length() < 44 + SAMPLES_SIZE && SystemClock.uptimeMillis() < until) Thread.sleep(10);
        recorder.stop();
        assertFalse(recorder.isRecording());

        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own 8 bytes: 44 + 10000 - 8 = 10036.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));      // PCM
        assertEquals(1, header.getShort(22));      // mono
        assertEquals(8000, header.getInt(24));
        // 8000 Hz × 1 channel × 2 bytes = 16000; the block align of 2 and the 16 bits below follow
        // from the same 16-bit mono format.
        assertEquals(16000, header.getInt(28));    // bytes a second
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // The data size must equal exactly the bytes given, and the bytes after the header must be
        // those samples in order.
        assertEquals(SAMPLES_SIZE, header.getInt(40));
        assertArrayEquals(samples, Arrays.copyOfRange(wav, 44, wav.length));
    }
}
