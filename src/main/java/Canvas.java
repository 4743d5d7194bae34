import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The 176x208 display that the screens draw on, and the items (pictures by number) it holds.
 */
public class Canvas {

    final BufferedImage image = new BufferedImage(176, 208,
            BufferedImage.TYPE_INT_RGB);
    private final Graphics2D g = image.createGraphics();
    private final Map<Integer, BufferedImage> items = new HashMap<>();

    public void showItem(int n) {
        try {
            items.put(n, ImageIO.read(Canvas.class.getResource("/"+n+".png")));
        } catch (IOException e) {
            throw new IllegalStateException("item "+n, e);
        }
    }

    public void hideItem(int n) {
        items.remove(n);
    }

    public int widthOf(int n) {
        return items.get(n).getWidth();
    }

    public int heightOf(int n) {
        return items.get(n).getHeight();
    }

    public void setColor(int r, int gr, int b) {
        g.setColor(new Color(r, gr, b));
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void fillPolygon(int[] xs, int[] ys) {
        g.fillPolygon(xs, ys, xs.length);
    }

    public void translate(int dx, int dy) {
        g.translate(dx, dy);
    }

    void drawItem(int n, int left, int top) {
        g.drawImage(items.get(n), left, top, null);
    }

    /**
     * Draws the text from its top left corner, one character every advance pixels, in the font's
     * colour; the colour set before stays for what is drawn next.
     */
    void drawText(Font font, String text, int left, int top) {
        Color color = g.getColor();
        g.setColor(font.color);
        g.setFont(font.face);
        int baseline = top+g.getFontMetrics().getAscent();
        for (int i = 0; i < text.length(); i++) {
            g.drawString(text.substring(i, i+1), left+i*font.advance, baseline);
        }
        g.setColor(color);
    }

}
