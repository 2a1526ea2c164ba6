package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeGameInputEventsTest {
    @TempDir
    Path gameDir;

    @Test
    void keyNOpensThePanelWhenNoScreenIsOpenAndEscapeClosesIt() throws Exception {
        String out = LauncherRun.run(gameDir, "key N\ntype abc\nkey N\nrender\nkey ESCAPE\nrender");
        String panel = "companion_panel_warm_neko_pattern.png";
        assertEquals(1, out.split(panel, -1).length - 1, out);
        // A second N while the panel is open goes to the panel: the typed text is still there.
        String frame = out.substring(out.indexOf(panel));
        assertTrue(frame.contains("[draw] 244,284 abc"), out);
        // After Escape the frame is the HUD's again.
        assertTrue(frame.substring(frame.indexOf("abc")).contains("[blit] 528,222 99,126 nekomusume:textures/gui/portrait/"), out);
    }
}
