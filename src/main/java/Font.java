import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Text in a system font of the given face and size, each character advance pixels wide, in the
 * colour of its id: 2 the body (white), 3 the header (yellow), 9 the title prompt's shadow
 * (purple).
 */
public class Font {

    final java.awt.Font face;
    final Color color;
    final byte advance;
    private final int size;

    public Font(short id, String face, byte advance, int size) {
        this.face = new java.awt.Font(face, java.awt.Font.PLAIN, size);
        if (id == 3) {
            color = new Color(255, 255, 102);
        } else if (id == 9) {
            color = new Color(51, 0, 102);
        } else {
            color = Color.WHITE;
        }
        this.advance = advance;
        this.size = size;
    }

    public int getHeight() {
        return size;
    }

    int widthOf(String text) {
        return text.length()*advance;
    }

    /**
     * The lines of the text no wider than width: broken at spaces, a '\n' ending a line, a word
     * longer than a line cut.
     */
    public String[] wrap(char[] text, int width) {
        int max = width/advance;
        List<String> lines = new ArrayList<>();
        for (String paragraph : new String(text).split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && line.length()+1+word.length() <= max) {
                    line += " "+word;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                for (; word.length() > max; word = word.substring(max)) {
                    lines.add(word.substring(0, max));
                }
                line = word;
            }
            lines.add(line);
        }
        return lines.toArray(new String[0]);
    }

}
