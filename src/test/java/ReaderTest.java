/*
 * Runs the program through a fresh host window for each test, created on the event thread with its
 * timer stopped and disposed afterwards. Helpers stand in for the user and the clock: keys go
 * straight to the panel's key listener, ticks call actionPerformed, and painting runs at once so
 * pixels of the display image can be sampled. Private fields of the current ReaderScreen are read
 * by reflection, while the host's state and the static sound fields are read directly.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the program through its host window: keys, the timer's ticks and painting.
 */
public class ReaderTest {

    /**
     * Colours as 0xRRGGBB; PURPLE and YELLOW match the colours Font gives ids 9 and 3.
     */
    private static final int GREY = 0x404040;
    private static final int PURPLE = 0x330066;
    private static final int WHITE = 0xffffff;
    private static final int YELLOW = 0xffff66;
    private Main main;

    @Before
    public void start() throws Exception {
        // The sound fields are static and outlive each Main, so they are reset here; switching
        // sound off also sets sound back to -1.
        Settings.setEnabled(false);
        SwingUtilities.invokeAndWait(() -> {
            main = new Main();
            // With the timer stopped, only ticks() advances the screens, so tick counts in the
            // tests are exact.
            main.timer.stop();
        });
    }

    @After
    public void end() {
        // Disposing the frame fires windowClosed, which stops the timer.
        main.exit();
    }

    private void on(Runnable action) throws Exception {
        // invokeAndWait returns only after the action has run on the event thread, so assertions
        // see its effects.
        SwingUtilities.invokeAndWait(action);
    }

    private void press(int vk, boolean down) throws Exception {
        KeyEvent e = new KeyEvent(main, down ? KEY_PRESSED : KEY_RELEASED, 0, 0, vk, CHAR_UNDEFINED);
        on(() -> {
            if (down) {
                // Calling the adapter added in Main's constructor directly needs no window focus.
                main.getKeyListeners()[0].keyPressed(e);
            } else {
                main.getKeyListeners()[0].keyReleased(e);
            }
        });
    }

    /**
     * Each key is released before the next one is pressed; otherwise Main's held set would ignore
     * a repeated key.
     */
    private void key(int... vks) throws Exception {
        for (int vk : vks) {
            press(vk, true);
            press(vk, false);
        }
    }

    /**
     * Each call is one timer tick: screen.tick() and then a queued repaint.
     */
    private void ticks(int n) throws Exception {
        on(() -> {
            for (int i = 0; i < n; i++) {
                main.actionPerformed(null);
            }
        });
    }

    /**
     * Reads the field from whatever screen is current, since navigate replaces it with a new
     * ReaderScreen.
     */
    private Object field(String name) throws Exception {
        Field field = ReaderScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(main.screen);
    }

    private int get(String name) throws Exception {
        // Going through Number lets byte, short and int fields all be read.
        return ((Number) field(name)).intValue();
    }

    private BufferedImage paint() throws Exception {
        // paintImmediately runs paintComponent now, so the screen has drawn into the display image
        // before it is read.
        on(() -> main.paintImmediately(0, 0, 176, 208));
        return main.getDisplay().image;
    }

    private int pixel(int x, int y) throws Exception {
        // The mask drops the alpha byte that getRGB returns.
        return paint().getRGB(x, y)&0xffffff;
    }

    private boolean has(int rgb, int x0, int y0, int x1, int y1) throws Exception {
        BufferedImage image = paint();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if ((image.getRGB(x, y)&0xffffff) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Grey at the centre right after entry and purple after 10 ticks means the slide-in takes 10
     * ticks.
     */
    private void assertSlidesIn() throws Exception {
        assertEquals(GREY, pixel(88, 100));
        ticks(10);
        assertEquals(PURPLE, pixel(88, 100));
    }

    /**
     * F1 answers the sound prompt with yes, 20 ticks pass the splash, and any key on the title
     * opens the menu.
     */
    private void toMenu() throws Exception {
        key(VK_F1);
        ticks(20);
        key(VK_A);
    }

    private void toList() throws Exception {
        toMenu();
        key(VK_ENTER);
        ticks(10);
    }

    @Test
    public void startsOnTheSoundPrompt() throws Exception {
        assertTrue(main.frame.isVisible());
        assertEquals(7, main.getState());
        assertEquals(PURPLE, pixel(88, 20));
        assertTrue(has(WHITE, 1, 195, 20, 207));
        assertTrue(has(WHITE, 150, 195, 175, 207));
    }

    @Test
    public void soundPromptSetsSoundAndGoesToSplash() throws Exception {
        // Keys other than the soft keys leave the prompt in state 7.
        key(VK_A, VK_ENTER, VK_DOWN);
        assertEquals(7, main.getState());
        Settings.setEnabled(true);
        key(VK_F2);
        assertFalse(Settings.isEnabled());
        assertEquals(0, main.getState());
        end();
        start();
        key(VK_F1);
        assertTrue(Settings.isEnabled());
        assertEquals(0, main.getState());
    }

    @Test
    public void splashStartsMusicAndTitleAfterTwentyTicks() throws Exception {
        key(VK_F1);
        // On the 20th tick the title appears and sound 0 is marked playing, even where no sound
        // device exists.
        ticks(19);
        assertEquals(0, main.getState());
        assertEquals(-1, Settings.sound);
        ticks(1);
        assertEquals(1, main.getState());
        assertEquals(0, Settings.sound);
        assertFalse(Settings.paused);
    }

    @Test
    public void titlePromptBlinksAndAnyKeyOpensMenu() throws Exception {
        key(VK_F1);
        ticks(20);
        // The prompt is hidden at tick 20 and shown by tick 25, white with its purple shadow.
        assertFalse(has(WHITE, 0, 180, 175, 207));
        ticks(5);
        assertTrue(has(WHITE, 0, 180, 175, 207));
        assertTrue(has(PURPLE, 0, 180, 175, 207));
        key(VK_X);
        assertEquals(2, main.getState());
    }

    @Test
    public void menuCyclesWithArrowsAndDigitsAndSelects() throws Exception {
        toMenu();
        assertNotEquals(GREY, pixel(32, 156));
        ticks(10);
        assertEquals(GREY, pixel(32, 156));
        // The digits reach the screen as codes 54, 52 and 53, because code() passes keys other
        // than the seven mapped ones through unchanged.
        key(VK_RIGHT, VK_6, VK_4, VK_LEFT, VK_6, VK_6, VK_5);
        assertEquals(4, main.getState());
    }

    @Test
    public void menuWrapsAroundBothWays() throws Exception {
        toMenu();
        key(VK_LEFT, VK_F1);
        assertEquals(5, main.getState());
        end();
        start();
        toMenu();
        // Four RIGHTs return to the item that Enter opens straight away in toMenu, so the menu has
        // four items.
        key(VK_RIGHT, VK_RIGHT, VK_RIGHT, VK_RIGHT, VK_ENTER);
        assertEquals(6, main.getState());
    }

    @Test
    public void menuSoundItemTogglesSoundAndLabel() throws Exception {
        toMenu();
        key(VK_RIGHT);
        assertFalse(has(WHITE, 57, 150, 62, 162));
        key(VK_ENTER);
        assertFalse(Settings.isEnabled());
        assertEquals(-1, Settings.sound);
        assertTrue(has(WHITE, 57, 150, 62, 162));
        key(VK_ENTER);
        assertTrue(Settings.isEnabled());
        assertEquals(0, Settings.sound);
    }

    @Test
    public void textScreensSlideInAndOutToTheMenu() throws Exception {
        toMenu();
        // The second row relies on the returned menu starting on its first item again, so that
        // LEFT wraps to the item for state 5.
        int[][] keys = {{VK_RIGHT, VK_RIGHT, VK_ENTER}, {VK_LEFT, VK_ENTER}};
        for (int i = 0; i < 2; i++) {
            key(keys[i]);
            assertEquals(4+i, main.getState());
            assertSlidesIn();
            assertTrue(has(WHITE, 5, 40, 170, 52));
            key(VK_F2);
            // The slide-out takes 10 ticks, and the menu returns on the 11th.
            ticks(10);
            assertEquals(4+i, main.getState());
            ticks(1);
            assertEquals(2, main.getState());
        }
    }

    @Test
    public void pageListSlidesInOpensTheTopPageAndSlidesOut() throws Exception {
        toMenu();
        key(VK_ENTER);
        assertEquals(6, main.getState());
        assertSlidesIn();
        key(VK_DOWN, VK_ENTER);
        // ReaderScreen's own state field is separate from the host's getState.
        assertEquals(7, get("state"));
        assertEquals(1, get("selectedPage"));
        // The first F2 goes back to the list and the second slides the list out.
        key(VK_F2, VK_F2);
        ticks(11);
        assertEquals(2, main.getState());
    }

    @Test
    public void pageListStaysWithinThePages() throws Exception {
        toList();
        key(VK_UP);
        assertEquals(0, get("scrollOffset"));
        // Four DOWNs on three pages check that the offset stops at the last one.
        key(VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN);
        assertEquals(data.Settings.pageNames.length-1, get("scrollOffset"));
    }

    @Test
    public void pageViewShowsTitleAndGoesBackOrToInfo() throws Exception {
        toList();
        key(VK_DOWN, VK_ENTER);
        assertTrue(has(YELLOW, 0, 0, 175, 28));
        assertTrue(has(WHITE, 0, 190, 50, 207));
        key(VK_F2);
        assertEquals(6, get("state"));
        assertEquals(1, get("scrollOffset"));
        // Purple at the centre with no ticks shows that the list comes back without sliding.
        assertEquals(PURPLE, pixel(88, 100));
        key(VK_ENTER, VK_F1);
        assertEquals(8, get("state"));
    }

    @Test
    public void pageInfoSlidesInScrollsAndSlidesOut() throws Exception {
        toList();
        key(VK_ENTER, VK_F1);
        assertSlidesIn();
        // The yellow scroll arrows: no up arrow at offset 0, but a down arrow while more text lies
        // below.
        assertFalse(has(YELLOW, 160, 34, 175, 45));
        assertTrue(has(YELLOW, 160, 170, 175, 184));
        key(VK_DOWN);
        // A scroll key takes effect on the next tick.
        ticks(1);
        assertEquals(1, get("scrollOffset"));
        assertTrue(has(YELLOW, 160, 34, 175, 45));
        key(VK_F2);
        ticks(11);
        assertEquals(7, get("state"));
        assertEquals(0, get("scrollOffset"));
    }

    @Test
    public void pageInfoScrollsOneLineAPressWithinTheText() throws Exception {
        toList();
        key(VK_ENTER, VK_F1);
        key(VK_UP);
        ticks(1);
        assertEquals(0, get("scrollOffset"));
        // The second press comes without a release, so the held set drops it and the offset moves
        // only once.
        press(VK_DOWN, true);
        ticks(1);
        press(VK_DOWN, true);
        ticks(2);
        assertEquals(1, get("scrollOffset"));
        press(VK_DOWN, false);
        // The test treats the line count minus 9 as the highest offset, and presses twice more
        // than that to check the limit.
        int last = ((String[]) field("pageLines")).length-9;
        for (int i = 0; i < last+2; i++) {
            key(VK_DOWN);
            ticks(1);
        }
        assertEquals(last, get("scrollOffset"));
        assertFalse(has(YELLOW, 160, 170, 175, 184));
        key(VK_F2);
        ticks(11);
        // Opens the second page's info; its short text leaves nothing to scroll, so DOWN keeps the
        // offset at 0.
        key(VK_F2, VK_DOWN, VK_ENTER, VK_F1, VK_DOWN);
        ticks(1);
        assertEquals(0, get("scrollOffset"));
    }

    @Test
    public void minimisePausesAndRestoreRestartsMusic() throws Exception {
        toMenu();
        // Dispatching these events calls the screen's onPause and onResume; toMenu switched sound
        // on and started sound 0.
        main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_ICONIFIED));
        assertTrue(Settings.paused);
        main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_DEICONIFIED));
        assertFalse(Settings.paused);
        assertEquals(0, Settings.sound);
    }

    @Test
    public void rightSoftKeyInMenuClosesTheWindow() throws Exception {
        toMenu();
        main.timer.start();
        key(VK_F2);
        // Waits for the queued windowClosed event, which stops the timer, to be handled.
        on(() -> { });
        assertFalse(main.frame.isDisplayable());
        assertFalse(main.timer.isRunning());
    }

    @Test
    public void wrapBreaksAtSpacesAndNewlinesAndCutsLongWords() {
        Font font = new Font((short) 2, "Monospaced", (byte) 7, 12);
        // Advance 7 and width 35 allow 5 characters: "AB CD" fills a line, the empty paragraph
        // gives "", and "GHIJKLM" is cut into "GHIJK" and "LM".
        assertArrayEquals(new String[] {"AB CD", "EF", "", "GHIJK", "LM"},
                font.wrap("AB CD EF\n\nGHIJKLM".toCharArray(), 35));
    }

}
