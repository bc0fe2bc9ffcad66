import javax.microedition.lcdui.Graphics;

// One line of text in a style; HCENTER centres it in the box of the given width that starts at x
public class TextRenderer {
   TextStyle style;
   String text;
   int width;

   public TextRenderer(GameCanvas canvas) {
   }

   public void setText(TextStyle style, String text, int width) {
      this.style = style;
      this.text = text;
      this.width = width;
   }

   public void draw(Graphics g, int x, int y, int anchor) {
      g.setFont(style.font);
      g.setColor(style.rgb);
      // drawString centres on the x it gets, so HCENTER moves x to the box middle: x 10 and width
      // 100 give 60.
      g.drawString(text, (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : x, y, anchor);
   }
}
