/*
 * Loads MIDP images: getImage and loadSprites read a jar resource named by a number, loadSprites
 * wrapping it as a one-frame Sprite array, and readImage decodes a whole stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Images from the jar ("/<id>.png") and from streams
public class ResourceLoader {
   public static Image getImage(int id) throws IOException {
      return Image.createImage("/" + id + ".png");
   }

   public static Sprite[] loadSprites(int id) throws IOException {
      return new Sprite[] { new Sprite(getImage(id)) };
   }

   public static Image readImage(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int c;
      // Copies until read returns -1 at the end of the stream.
      while ((c = in.read()) != -1) {
         out.write(c);
      }
      byte[] b = out.toByteArray();
      return Image.createImage(b, 0, b.length);
   }
}
