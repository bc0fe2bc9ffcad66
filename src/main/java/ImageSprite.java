import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image drawn at a Graphics anchor; remembers its top (buttonTop) and bottom (adY) edges
public class ImageSprite extends Sprite {
   public int buttonTop;
   public int adY;

   public ImageSprite(Image image) {
      super(image);
   }

   public void draw(Graphics g, int x, int y, int anchor) {
      g.drawImage(image, x, y, anchor);
      // A BOTTOM anchor places y at the bottom edge. Every other anchor is taken as placing y at
      // the top edge.
      buttonTop = (anchor & Graphics.BOTTOM) != 0 ? y - getHeight() : y;
      adY = buttonTop + getHeight();
   }

   public int getWidth() {
      return image.getWidth();
   }

   public int getHeight() {
      return image.getHeight();
   }
}
