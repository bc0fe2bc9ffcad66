import javax.microedition.lcdui.Font;

// A font and a colour. Font number: bit 0 bold, the rest the size (0-1 small, 2-3 medium, 4+ large)
public class TextStyle {
   Font font;
   int rgb;

   static TextStyle create(int font, int rgb) {
      TextStyle s = new TextStyle();
      // Bit 0 maps straight to Font.STYLE_BOLD. For example, 5 is bold large and 2 is plain
      // medium.
      s.font = Font.getFont(Font.FACE_SYSTEM, font & 1, font < 2 ? Font.SIZE_SMALL : font < 4 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
      s.rgb = rgb;
      return s;
   }
}
