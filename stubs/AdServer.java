// Stand-in of the ad service that AdScreen asks (an ad service is not rebuilt). JDK only.
// GET /ad?...&lastad=N answers the ad after N as "id~name~iconURL~description~storeLink~update~";
// GET /icon/<id>.png serves the ad's icon, a plain box. Run: java stubs/AdServer.java [port]
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AdServer implements HttpHandler {
   // id, name, description ('^' breaks a line), update flag, icon colour
   static final String[][] ADS = {
      {"1", "Star Run", "Fly the ship through the stars.^Dodge the rocks.", "0", "ff4040"},
      {"2", "Tank War", "Drive your tank to the enemy base and win the war.", "1", "40c040"},
      {"3", "Gold Mine", "Dig for gold deep under the hills.", "0", "4080ff"}
   };

   String base;
   byte[][] icons = new byte[ADS.length][];

   public static void main(String[] args) throws IOException {
      HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
      System.out.println("AdServer on 127.0.0.1:" + s.getAddress().getPort());
   }

   public static HttpServer start(int port) throws IOException {
      HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      AdServer h = new AdServer();
      h.base = "http://127.0.0.1:" + s.getAddress().getPort();
      for (int i = 0; i < ADS.length; i++) {
         BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
         for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
               im.setRGB(x, y, Integer.parseInt(ADS[i][4], 16));
            }
         }
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         ImageIO.write(im, "png", out);
         h.icons[i] = out.toByteArray();
      }
      s.createContext("/", h);
      s.start();
      return s;
   }

   public void handle(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getPath();
      byte[] body = null;
      if (path.equals("/ad")) {
         int last = 0;
         String[] q = ex.getRequestURI().getQuery().split("&");
         for (int i = 0; i < q.length; i++) {
            if (q[i].startsWith("lastad=")) {
               last = Integer.parseInt(q[i].substring(7));
            }
         }
         String[] ad = ADS[0];
         for (int i = ADS.length - 1; i >= 0; i--) {
            if (Integer.parseInt(ADS[i][0]) > last) {
               ad = ADS[i];
            }
         }
         body = (ad[0] + "~" + ad[1] + "~" + base + "/icon/" + ad[0] + ".png~" + ad[2] + "~" + base + "/store/" + ad[0] + "~" + ad[3] + "~").getBytes();
      }
      for (int i = 0; i < ADS.length; i++) {
         if (path.equals("/icon/" + ADS[i][0] + ".png")) {
            body = icons[i];
         }
      }
      ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) {
         ex.getResponseBody().write(body);
      }
      ex.close();
   }
}
