import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The start: the window that shows the display, ticks and paints the current screen about every
 * 100 ms, and hands it the keys with their phone codes.
 */
public class Main extends JPanel implements Navigator, ActionListener {

    // Up, Down, Left, Right, Enter, F1 and F2 give the phone codes -1 to -7
    private static final int[] KEYS = {KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
        KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_F1, KeyEvent.VK_F2};
    // The keys held down: a held key's repeats are not new presses
    private final Set<Integer> held = new HashSet<>();
    private final Canvas display = new Canvas();
    final JFrame frame = new JFrame("Reader");
    final Timer timer = new Timer(100, this);
    private int state = 7;
    Screen screen = new ReaderScreen(this);

    public static void main(String[] args) {
        SwingUtilities.invokeLater(Main::new);
    }

    public Main() {
        setPreferredSize(new Dimension(176, 208));
        setFocusable(true);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (held.add(e.getKeyCode())) {
                    screen.onKeyPressed(code(e));
                }
            }

            public void keyReleased(KeyEvent e) {
                held.remove(e.getKeyCode());
                screen.onKeyReleased(code(e));
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) {
                screen.onPause();
            }

            public void windowDeiconified(WindowEvent e) {
                screen.onResume();
            }

            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(this);
        frame.pack();
        screen.onShow();
        frame.setVisible(true);
        requestFocusInWindow();
        timer.start();
    }

    private static int code(KeyEvent e) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == e.getKeyCode()) {
                return -1-i;
            }
        }
        // The digits' key codes are their character codes, 48 to 57
        return e.getKeyCode();
    }

    public void actionPerformed(ActionEvent e) {
        screen.tick();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        screen.paint(display);
        g.drawImage(display.image, 0, 0, null);
    }

    public int getState() {
        return state;
    }

    public Canvas getDisplay() {
        return display;
    }

    public void navigate(byte view) {
        screen.release();
        state = view;
        screen = new ReaderScreen(this);
        screen.onShow();
    }

    public void exit() {
        frame.dispose();
    }

}
