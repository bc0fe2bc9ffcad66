import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A frame image; x, y is its top left corner, the top right one when mirrored (transform 2)
public class Sprite {
   Image image;

   public Sprite(Image image) {
      this.image = image;
   }

   public void draw(Graphics g, int x, int y, int transform) {
      // Transform 2 is the horizontal mirror. Anchored TOP|RIGHT, the image ends at x instead of
      // starting there.
      g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, transform == 2 ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT);
   }
}
