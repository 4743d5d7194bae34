/**
 * Runs a small state-driven reader: a splash, a blinking title prompt, a four-entry menu, two
 * fixed text pages, a scrollable list of pages, and a page view with a sliding info panel. The
 * state number set in the constructor and changed by the key handlers chooses what paint draws and
 * how tick and the key callbacks behave. The shared ticks counter, advanced by tick, times the
 * splash, the blinking and the slide-in offsets, and it also runs a closing countdown once a key
 * starts one. Moves to the title, the menu or the text pages go through host.navigate, while the
 * list, view and info states switch in place by changing state.
 */
public class ReaderScreen implements Screen {

    /**
     * Number of page titles, read once from data.Settings when the class loads.
     */
    public static final int titleCount = data.Settings.titles.length;
    // Screen state: 0 splash, 1 title, 2 menu, 4 "DLY" text, 5 about text,
    // 6 page list, 7 page view, 8 page info, 9 sound prompt
    private int state;
    /**
     * Set by a press of key -1 or -2 and consumed by tick, which moves at most one line and then
     * clears both flags.
     */
    private boolean scrollUp = false;
    private boolean scrollDown = false;
    private boolean upRearmed = false;
    private boolean downRearmed = false;
    /**
     * Steps taken since the last clear; tick resets both counters to zero right after any step.
     */
    private int upSteps = 0;
    private int downSteps = 0;
    private Navigator host;
    private Canvas display;
    private static Font shadowFont;
    private static Font bodyFont;
    private static Font headerFont;
    /**
     * Counts up once per tick, or down during a closing countdown; paint uses it for the blink
     * phase, the arrow wobble and the slide offset.
     */
    private volatile long ticks = 0;
    /**
     * Menu entry from 0 to 3, wrapping at both ends.
     */
    private int menuIndex = 0;
    private short selectedPage = 0;
    /**
     * First visible line of the text pages; in the page list it is also the highlighted page,
     * which is always drawn at the top row.
     */
    private int scrollOffset = 0;
    private int linesPerPage = 0;
    private String[] pageLines = null;
    private String[] titleLines = null;
    private boolean animating = false;

    public ReaderScreen(Navigator host) {
        this.host = host;
        state = host.getState();
        // A host state of 7 is not restored as the page view; the screen opens on the sound prompt
        // instead.
        if (state == 7) {
            state = 9;
        }
        display = host.getDisplay();
        initialize();
    }

    private void initialize() {
        ticks = 0;
        menuIndex = 0;
        scrollOffset = 0;
        selectedPage = 0;
        resetScrollFlags();

        // Image item 0 belongs only to the splash, and item 1 is shown in every other state; item
        // 4 is shown only for the menu.
        if (state == 0) {
            display.showItem(0);
        } else {
            display.showItem(1);
        }
        if (state == 2) {
            display.showItem(4);
        }
        display.showItem(5);
        display.showItem(6);
        display.showItem(7);
        display.showItem(8);

        // release sets shadowFont to null, so it is recreated on every entry in state 1.
        // The body and header fonts are static, created once and shared by all instances.
        if (state == 1) {
            shadowFont = new Font((short) 9,
                    data.Settings.bodyFace, (byte) 7, data.Settings.bodySize);
        }

        if (bodyFont == null) {
            bodyFont = new Font((short) 2,
                    data.Settings.bodyFace, (byte) 7, data.Settings.bodySize);
        }
        if (headerFont == null) {
            headerFont = new Font((short) 3,
                    data.Settings.headerFace, (byte) 8, data.Settings.headerSize);
        }
        // Both fixed texts are wrapped to a width of 156, which is the same width loadPage uses
        // for page texts.
        if (state == 5) {
            pageLines = bodyFont.wrap(
                    ("SO3DAL:\n-KOMANDA\nV. 1.0.0\n\nASY: 123456789."
                    + "\n-KOMANDA 2009.\nPRAVO 3AWJWENO.").toCharArray(), 156);
        } else if (state == 4) {
            pageLines = bodyFont.wrap(
                    "JGRA POMOGAET RA3VJTJQ MXWLENJQ U PARTNEROV.".
                    toCharArray(), 156);
        }
        // Must run after bodyFont exists. The value counts how many text rows of height plus 3 fit
        // below the panel top. For example, if item 5 is 20 high and a body line is 12 high,
        // (178-20-10)/15 gives 9 rows.
        linesPerPage = (178-display.heightOf(5)-10)/(bodyFont.getHeight()+3);
    }

    private void resetScrollFlags() {
        scrollUp = false;
        scrollDown = false;
        // The rearm flags start true and steps start at zero, so the first press after entering a
        // text state always moves one line.
        upRearmed = true;
        downRearmed = true;
        upSteps = 0;
        downSteps = 0;
    }

    public void onShow() {
    }

    public void onPause() {
        // Settings here is a different class from data.Settings, which holds the texts.
        Settings.toggle();
    }

    public void onResume() {
        Settings.play(0, true);
    }

    public void release() {
        // Undoes the state-specific parts of initialize: the splash image, or the shadow font used
        // only by the title prompt.
        if (state == 0) {
            display.hideItem(0);
        } else if (state == 1) {
            ReaderScreen.shadowFont = null;
        }
    }

    public void tick() {
        if (animating) {
            // Closing animation: count down, then leave the screen
            ticks--;
            // Starting from 10, the countdown ends on the eleventh tick, when ticks reaches -1.
            // Text pages and the list then return to the menu, and the info panel returns to the
            // page view through selectPage, which also resets ticks to 0.
            if (ticks < 0) {
                animating = false;
                if (state == 5 || state == 4 || state == 6) {
                    openMenu();
                } else if (state == 8) {
                    selectPage(selectedPage);
                }
            }
        } else {
            ticks++;
            if (state == 0) {
                // The splash stays for 20 ticks before moving to the title.
                if (ticks >= 20) {
                    Settings.play(0, true);
                    openTitle();
                }
            } else if (state == 5 || state == 4 || state == 8) {
                // Scrolling only applies when the text is longer than one page. For example, with
                // 15 lines and 9 rows the offset stays in the range 0 to 6.
                if (pageLines.length > linesPerPage) {
                    if (scrollUp) {
                        if (!upRearmed || upSteps == 0) {
                            scrollOffset = Math.max(0, scrollOffset-1);
                            upSteps++;
                        }
                    } else if (scrollDown) {
                        if (!downRearmed || downSteps == 0) {
                            scrollOffset = Math.min(pageLines.length
                                    - linesPerPage, scrollOffset+1);
                            downSteps++;
                        }
                    }
                    // After any step both directions are cleared. Each press therefore moves
                    // exactly one line, and holding a key does not repeat; the next step needs a
                    // new press. These flags are cleared only when the text is longer than one
                    // page.
                    if (upSteps > 0 || downSteps > 0) {
                        upSteps = 0;
                        downSteps = 0;
                        upRearmed = false;
                        scrollUp = false;
                        downRearmed = false;
                        scrollDown = false;
                    }
                }
            }
        }
    }

    private void closeDialog() {
        // navigate takes the target state as a byte: 0 for the splash here, then 1, 2, 4, 5 and 6
        // in the methods below.
        host.navigate((byte) 0);
    }

    private void openTitle() {
        host.navigate((byte) 1);
    }

    private void openMenu() {
        // Hides the image of the last page viewed before the menu is opened.
        display.hideItem(10+selectedPage);
        host.navigate((byte) 2);
    }

    private void openDly() {
        host.navigate((byte) 4);
    }

    private void openAbout() {
        host.navigate((byte) 5);
    }

    private void startPlay() {
        host.navigate((byte) 6);
        // This runs while state is still the menu, so enterPageList resets ticks and the list
        // slides in.
        enterPageList();
    }

    /**
     * Gives the page view, with no slide, because paintPageView does not use ticks.
     */
    private void selectPage(short page) {
        display.hideItem(1);
        loadPage(page);
        state = 7;
    }

    private void showPageInfo() {
        state = 8;
        // Restarting ticks makes the info panel slide up from below.
        ticks = 0;
    }

    private void enterPageList() {
        display.showItem(1);
        // Only coming from the menu resets ticks. handlePageViewKey sets ticks to 100 first, so
        // min(10, 100) gives an offset of 0 and the list appears at once.
        if (state == 2) {
            ticks = 0;
        }
        state = 6;
        // Puts the page just chosen back at the top row with the marker.
        scrollOffset = selectedPage;
        resetScrollFlags();
    }

    private void startCountdown() {
        animating = true;
        // Counting down from 10 makes the slide offset grow again from 0 to 170, so the panel
        // slides back out.
        ticks = 10;
    }

    private void loadPage(short nr) {
        // The previous page's image is hidden before selectedPage changes, so only the new page's
        // item 10+nr stays shown.
        display.hideItem(10+selectedPage);
        selectedPage = nr;
        display.showItem(10+selectedPage);
        scrollOffset = 0;
        pageLines = bodyFont.wrap(data.Settings.pageTexts[
                selectedPage].toCharArray(), 156);
        // Titles are upper-cased and wrapped narrower, to 141, in the header font.
        titleLines = headerFont.wrap(data.Settings.titles[
                selectedPage].toUpperCase().toCharArray(), 141);
        resetScrollFlags();
        ticks = 0;
    }

    public void paint(Canvas g) {
        if (state == 9) {
            paintSoundPrompt(g);
        } else if (state == 0) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);
            Widgets.drawImage(g, (short) 0, 88, 104, 1, 1);
        } else if (state == 1) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);
            Widgets.drawImage(g, (short) 1, 88, 104, 1, 1);
            // Blinking prompt
            if (ticks%10 >= 5) {
                // Drawn one pixel right and down in shadowFont first, then again in the body
                // font on top.
                Widgets.drawText(g, shadowFont, 89, 204, "LQBAY KNOPKA",
                        1, 4);
                Widgets.drawText(g, bodyFont, 88, 203, "LQBAY KNOPKA", 1, 4);
            }
        } else if (state == 2) {
            paintMenu(g);
        } else if (state == 4) {
            paintSlideDly(g);
        } else if (state == 5) {
            paintSlideAbout(g);
        } else if (state == 6) {
            paintPageList(g);
        } else if (state == 7) {
            paintPageView(g);
        } else if (state == 8) {
            paintPageInfo(g);
        }
    }

    private void paintSoundPrompt(Canvas g) {
        g.setColor(51, 0, 102);
        g.fillRect(0, 0, 176, 208);
        Widgets.drawText(g, bodyFont, 88, 104, "BUDET 3VUK?", 1, 4);
        Widgets.drawText(g, bodyFont, 1, 207, "DA", 0, 4);
        Widgets.drawText(g, bodyFont, 175, 207, "NET", 2, 4);
    }

    private void paintMenu(Canvas g) {
        Widgets.drawImage(g, (short) 1, 88, 104, 1, 1);
        Widgets.drawSoftKeys(g, bodyFont, "VXBOR", "VXHOD");
        Widgets.drawImage(g, (short) 4, 88, 156, 1, 1);
        // Stays empty if menuIndex is ever outside 0 to 3.
        String label = "";
        if (menuIndex == 0) {
            label = "JGRA";
        } else if (menuIndex == 1) {
            String on = "3VUK ";
            if (Settings.isEnabled()) {
                label = on+"DA";
            } else {
                label = on+"NET";
            }
        } else if (menuIndex == 2) {
            label = "DLY";
        } else if (menuIndex == 3) {
            label = "O PROEKTE";
        }
        Widgets.drawText(g, bodyFont, 88, 156, label, 1, 1);
        // (ticks%15)/5 cycles through 0, 1 and 2, changing every five ticks, so each arrow moves
        // up to 2 pixels outward on each side of image 4.
        Widgets.drawArrow(g, 0, 88-g.widthOf(4)/2-5-(int) (ticks%15)/5,
                156, 2, 1);
        Widgets.drawArrow(g, 2, 88+g.widthOf(4)/2+5+(int) (ticks%15)/5,
                156, 0, 1);
    }

    private void paintSlideDly(Canvas g) {
        Widgets.drawImage(g, (short) 1, 88, 104, 1, 1);
        paintPageText(g);
        // For ticks = 0, 5 and 10 or more, the heading is pushed down by 170, 85 and 0 pixels,
        // matching the text panel drawn by paintPageText.
        int dy = 17*(10
                -(int) Math.min(10L, ticks));
        g.translate(0, dy);
        Widgets.drawText(g, headerFont, 5, 12, "DLY", 0, 1);
        g.translate(0, -dy);
    }

    private void paintSlideAbout(Canvas g) {
        Widgets.drawImage(g, (short) 1, 88, 104, 1, 1);
        paintPageText(g);
        int dy = 17*(10
                -(int) Math.min(10L, ticks));
        g.translate(0, dy);
        Widgets.drawText(g, headerFont, 5, 12,
                "O PROEKTE", 0, 1);
        g.translate(0, -dy);
    }

    private void paintPageList(Canvas g) {
        Widgets.drawImage(g, (short) 1, 88, 104, 1, 1);
        int dy = 17*(10
                -(int) Math.min(10L, ticks));
        g.translate(0, dy);
        g.setColor(51, 0, 102);
        g.fillRect(0, 30, 176, 178);
        g.setColor(255, 255, 102);
        g.drawLine(0, 30, 176, 30);
        g.drawRect(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        // The triangle marks the first drawn row, which is the entry at scrollOffset.
        g.fillPolygon(new int[] {2, 2, 5}, new int[] {40, 46, 43});
        // Rows run from scrollOffset for at most linesPerPage entries and stop at the end of
        // pageNames.
        for (int i = scrollOffset; i < data.Settings.pageNames.length
                && i < linesPerPage+scrollOffset; i++) {
            Widgets.drawText(g, bodyFont, 10, 40+(i-scrollOffset)*
                    (bodyFont.getHeight()+3),
                    (i+1)+". "+data.Settings.pageNames[i], 0, 3);
        }
        g.drawRect(0, 0, 176, 208);
        Widgets.drawSoftKeys(g, bodyFont, "VXBOR", "NA3AD");
        g.drawRect(0, 0, 176, 208);
        Widgets.drawText(g, headerFont, 5, 12, "VXBOR PO3X",
                0, 1);
        g.translate(0, -dy);
    }

    private void paintPageView(Canvas g) {
        // The page image and title are drawn untranslated, so only the panel below them slides.
        Widgets.drawImage(g, (short) (10+selectedPage), 0, 0, 0, 3);
        for (int i = 0; i < titleLines.length; i++) {
            Widgets.drawText(g, headerFont, 88, 2+i*headerFont.getHeight(),
                    titleLines[i], 1, 3);
        }
        g.drawRect(0, 0, 176, 208);
        Widgets.drawSoftKeys(g, bodyFont, "JNFO", "NA3AD");
    }

    private void paintPageInfo(Canvas g) {
        Widgets.drawImage(g, (short) (10+selectedPage), 0, 0, 0, 3);
        for (int i = 0; i < titleLines.length; i++) {
            Widgets.drawText(g, headerFont, 88, 2+i*headerFont.getHeight(),
                    titleLines[i], 1, 3);
        }
        paintPageText(g);
        int dy = 17*(10
                -(int) Math.min(10L, ticks));
        g.translate(0, dy);
        // Images 8 and 5 and the label move with the panel by the same dy as the text.
        Widgets.drawImage(g, (short) 8, 0, 30, 0, 3);
        Widgets.drawImage(g, (short) 5, 2, 30, 0, 4);
        Widgets.drawText(g, bodyFont, 2+g.widthOf(5)/2, 29, "JNFO", 1, 4);
        g.translate(0, -dy);
    }

    private void paintPageText(Canvas g) {
        // Slide-in offset, shrinking to zero over the first ticks
        int dy = 17*(10
                -(int) Math.min(10L, ticks));
        g.drawRect(0, 0, 176, 208);
        g.translate(0, dy);
        g.setColor(51, 0,102);
        g.fillRect(0, 30, 176, 178);
        g.setColor(255, 255, 102);
        g.drawLine(0, 30, 176, 30);
        for (int i = scrollOffset; i < pageLines.length
                && i < linesPerPage+scrollOffset; i++) {
            Widgets.drawText(g, bodyFont, 5, 40+(i-scrollOffset)*
                    (bodyFont.getHeight()+3), pageLines[i], 0, 3);
        }
        // The up arrow appears once the text has scrolled, and the down arrow appears until the
        // offset reaches its maximum, length minus linesPerPage.
        if (pageLines.length > linesPerPage) {
            if (scrollOffset != 0) {
                Widgets.drawArrow(g, 3, 171, 35, 2, 3);
            }
            if (scrollOffset != pageLines.length-linesPerPage) {
                Widgets.drawArrow(g, 4, 171, 208-g.heightOf(5)-5, 2, 4);
            }
        }
        // The offset is undone for the frame rectangle and then applied again, so the soft keys
        // slide with the panel.
        g.translate(0, -dy);
        g.drawRect(0, 0, 176, 208);
        g.translate(0, dy);
        Widgets.drawSoftKeys(g, bodyFont, null, "NA3AD");
        g.translate(0, -dy);
        g.drawRect(0, 0, 176, 208);
    }

    public void onKeyPressed(int key) {
        if (state == 9) {
            handleSoundPromptKey(key, true);
        } else if (state == 1) {
            openMenu();
        } else if (state == 2) {
            handleMenuKey(key, true);
        } else if (state == 4) {
            handleTextKey(key, true);
        } else if (state == 5) {
            handleAboutKey(key, true);
        } else if (state == 6) {
            handleListKey(key, true);
        } else if (state == 7) {
            handlePageViewKey(key, true);
        } else if (state == 8) {
            handlePageInfoKey(key, true);
        }
    }

    /**
     * Releases are routed only to the states that scroll text, where a release of -1 or -2 sets
     * the rearm flags again; view key releases are ignored.
     */
    public void onKeyReleased(int key) {
        if (state == 4) {
            handleTextKey(key, false);
        } else if (state == 5) {
            handleAboutKey(key, false);
        } else if (state == 7) {
            handlePageViewKey(key, false);
        } else if (state == 8) {
            handlePageInfoKey(key, false);
        }
    }

    private void handleSoundPromptKey(int key, boolean press) {
        if (press) {
            if (key == -6) {
                Settings.setEnabled(true);
                // Either choice stores the setting and then navigates to state 0; other keys are
                // ignored.
                closeDialog();
            } else if (key == -7) {
                Settings.setEnabled(false);
                closeDialog();
            }
        }
    }

    private void handleMenuKey(int key, boolean press) {
        if (press) {
            if (key == -3 || key == 52) {
                // Adding 4 before the modulo keeps the index from going negative: from 0 it wraps
                // to 3.
                menuIndex = (menuIndex-1+4)%4;
            } else if (key == -4 || key == 54) {
                menuIndex = (menuIndex+1)%4;
            } else if (key == -5 || key == 53
                    || key == -6) {
                if (menuIndex == 0) {
                    display.hideItem(1);
                    startPlay();
                } else if (menuIndex == 1) {
                    // Turning the setting on also starts play(0, true), while turning it off only
                    // clears it.
                    if (Settings.isEnabled()) {
                        Settings.setEnabled(false);
                    } else {
                        Settings.setEnabled(true);
                        Settings.play(0, true);
                    }
                } else if (menuIndex == 2) {
                    openDly();
                } else if (menuIndex == 3) {
                    openAbout();
                }
            } else if (key == -7) {
                host.exit();
            }
        }
    }

    private void handleTextKey(int key, boolean press) {
        // Keys are ignored while the closing countdown runs, so the panel cannot be scrolled or
        // closed twice.
        if (!animating) {
            if (press) {
                if (key == -1) {
                    scrollUp = true;
                    scrollDown = false;
                } else if (key == -2) {
                    scrollDown = true;
                    scrollUp = false;
                } else if (key == -7) {
                    startCountdown();
                }
            } else if (key == -1 || key == -2) {
                upRearmed = true;
                downRearmed = true;
            }
        }
    }

    private void handleAboutKey(int key, boolean press) {
        handleTextKey(key, press);
    }

    private void handleListKey(int key, boolean press) {
        if (press) {
            if (key == -1) {
                if (scrollOffset != 0) {
                    scrollOffset--;
                }
            } else if (key == -2) {
                // The cursor may reach the last page index, pageNames.length-1, even though the
                // rows below it are then empty.
                if (scrollOffset != data.Settings.pageNames.length-1) {
                    scrollOffset++;
                }
            } else if (key == -5 || key == 53
                    || key == -6) {
                // The highlighted top row is the page that opens.
                selectPage((short) scrollOffset);
            } else if (key == -7) {
                // Unlike the text pages, the list's closing countdown is not blocked while
                // animating.
                startCountdown();
            }
        }
    }

    private void handlePageViewKey(int key, boolean press) {
        if (press) {
            if (key == -6) {
                showPageInfo();
            } else if (key == -7) {
                // Large enough that the list skips its slide-in, as enterPageList keeps this
                // value.
                ticks = 100L;
                enterPageList();
            }
        }
    }

    private void handlePageInfoKey(int key, boolean press) {
        // Same scrolling and closing rules as handleTextKey, but when the countdown ends tick
        // returns to the page view instead of the menu.
        if (!animating) {
            if (press) {
                if (key == -1) {
                    scrollUp = true;
                    scrollDown = false;
                } else if (key == -2) {
                    scrollDown = true;
                    scrollUp = false;
                } else if (key == -7) {
                    startCountdown();
                }
            } else if (key == -1 || key == -2) {
                upRearmed = true;
                downRearmed = true;
            }
        }
    }

}
