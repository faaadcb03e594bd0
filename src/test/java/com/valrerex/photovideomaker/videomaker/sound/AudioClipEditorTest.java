/*
 * Checks AudioClipEditor on a bundled MP3: created with a filter that accepts every fraction, it
 * must report 44100 Hz and 1152 samples per frame, and writing the span 0 to 100000 must give
 * exactly the source bytes that follow the tag and Info frame.
 */
package com.valrerex.photovideomaker.videomaker.sound;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AudioClipEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepsOnlyAudioFramesLeavingOutTheId3TagAndInfoFrameAndStopsAtTheEnd() throws Exception {
        // The path is relative to the working directory, so the test must run from the directory
        // that holds stubs/.
        File song = new File("stubs/content-server/assets/music/calm1.mp3");
        byte[] source = Files.readAllBytes(song.toPath());
        AudioClipEditor editor = AudioClipEditor.create(song.getPath(), fraction -> true);
        assertEquals(44100, editor.getSampleRate());
        assertEquals(1152, editor.getSamplesPerFrame());

        File out = tmp.newFile("all.mp3");
        editor.writeFile(out, 0, 100000);
        // 45 bytes of ID3v2 tag, then the 208-byte Info frame, then the 231 audio frames up to the end
        assertArrayEquals(Arrays.copyOfRange(source, 45 + 208, source.length), Files.readAllBytes(out.toPath()));
    }
}
