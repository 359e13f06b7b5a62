import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph image that holds one fixed-size cell for each printable ASCII character,
 * from ' ' to '~' in order; '{' and '}' are the page arrows. Each string is centred on x with its
 * top at y; the anchor is not used.
 */
final class TextRenderer {
    static final int FIRST_CHAR = ' ';
    static final int CHAR_COUNT = '~' - ' ' + 1;
    static Image normalImage;
    static Image selectedImage;

    static {
        try {
            normalImage = Image.createImage("/font.png");
            selectedImage = Image.createImage("/fontsel.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, 0, normalImage);
    }

    /**
     * spacing is the number of extra pixels between two characters.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Image glyphs) {
        int cellWidth = glyphs.getWidth() / CHAR_COUNT;
        int cellHeight = glyphs.getHeight();
        int left = x - (text.length() * (cellWidth + spacing) - spacing) / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            int cell = text.charAt(i) - FIRST_CHAR;
            int cellX = left + i * (cellWidth + spacing);
            if (cell > 0 && cell < CHAR_COUNT) {
                g.clipRect(cellX, y, cellWidth, cellHeight);
                g.drawImage(glyphs, cellX - cell * cellWidth, y, Graphics.LEFT | Graphics.TOP);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }
}
