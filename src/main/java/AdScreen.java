/*
 * Fetches and shows a full-screen advert on a fixed 240x320 screen, falling back to a demo ad from
 * the application descriptor. connect builds the request URL from app properties, lastAd and the
 * device IMEI and opens the connection. On a later frame, paint reads the response, splits it on
 * '~' into the ad fields, loads the ad image from the icon URL and saves the new ad id through
 * persistData. Until the image arrives, paint shows a wait message, and after ten seconds it
 * switches to the demo ad. loadImages must run before paint, because paint draws imgBorder without
 * a null check; down and up move scrollOffset, which printText clamps.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AdScreen {
   public MIDlet midlet;
   
   private TextStyle ts = TextStyle.create(4, 16775388);
   private TextRenderer tb;
   /**
    * Index of the first wrapped row printText draws; down and up change it without bounds, and the
    * next printText call clamps it into 0..(last row index - visible rows + 1).
    */
   public int scrollOffset = 0;

   public HttpConnection con;
   public int screenWidth;
   public int screenHeight;
   public Sprite [] imgBorder = null;
   public ImageSprite imgNewLogo = null;
   public ImageSprite imgOval = null;
   public ImageSprite imgTitle = null;
   public ImageSprite imgAdd = null;
   public ImageSprite imgOviStore = null;
   public ImageSprite imgDownloadBtn = null;
   public GameCanvas canvas;
   /**
    * Id of the last shown ad, sent as the lastad query parameter; it is "0" until persistData(0)
    * loads a stored id or a response replaces it.
    */
   public String lastAd = "0";

   public static int instanceCount = 0;
   public int textY = 20;
   public int textX = 10;
   /**
    * Only assigned from rowSpcCheck inside printText, so it is 0 until printText first runs.
    */
   public int rowSpc;
   public int lineType = 0;
   /**
    * Estimated pixel width of one character, used for word wrapping and for the ad name's
    * line-split test.
    */
   public int charWidth = 16;
   public int rowSpcCheck = 18;
   public ImageSprite imgSoon = null;

   public String substr = null;
   public DataInputStream is = null;
   public ByteArrayOutputStream baos = null;
   /**
    * A single space means no response has been read yet; paint skips parsing while text still
    * equals it.
    */
   public String text = " ";
   /**
    * Time of the first frame drawn without an ad, which starts the ten-second wait before the demo
    * ad.
    */
   public long time = 0;

   /**
    * Set once the demo ad is shown, which stops paint from trying the network again.
    */
   public boolean flag = false;
   /**
    * Ensures the connection to iconURL is opened only once.
    */
   public boolean test = false;
   /**
    * Latches true once adImage is loaded and selects the ad layout in paint.
    */
   public boolean connDone = false;

   public String gameName="";
   public String iconURL="";
   public String gameDesc="";
   public String gameOVI="";
   public String gameUpdate="";

   public ImageSprite adImage = null;

   public boolean printTextFlag=false;
   public AdScreen(MIDlet m, GameCanvas gc) {
      midlet = m;
      canvas = gc;
      tb = new TextRenderer(gc);
      screenWidth = 240;
      screenHeight = 320;
   }

   // 0 loads the id of the last shown ad from the record store, 1 saves it
   public void persistData(int i) {
      RecordStore database = null;
      try {
         // The store is created if missing and only record 1 is used, holding one UTF string.
         database = RecordStore.openRecordStore("0a1", true);
         if(i == 0) {
            if (database.getNumRecords() > 0) {
               byte[] recvData;
               recvData = database.getRecord(1);
               if (recvData != null) {
                  ByteArrayInputStream byteInputStream = new ByteArrayInputStream(recvData);
                  DataInputStream dataInputStream = new DataInputStream(byteInputStream);
                  lastAd=dataInputStream.readUTF();
                  dataInputStream.close();
                  byteInputStream.close();
               }
            }
         }
         else
         if(i == 1) {
            ByteArrayOutputStream serializeOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(serializeOutput);
            dataOutput.writeUTF(lastAd); 
            byte[] dataBuffer = serializeOutput.toByteArray();
            dataOutput.close(); 
            serializeOutput.close();
            // The first addRecord in an empty store gets record id 1, so later saves overwrite it
            // with setRecord(1).
            if (database.getNumRecords() == 0) {
               database.addRecord(dataBuffer, 0, dataBuffer.length);
            }
            else {
               database.setRecord(1, dataBuffer, 0, dataBuffer.length);
            }
         }
         database.closeRecordStore();
      } catch(Exception e) {
         System.out.println("SAVEDATA ERR:  " + e);
         try {
            database.closeRecordStore();
         } catch(Exception x) { }
      }
   }

   public void connect() {
      try{
         // The GAME-NAME property serves as the base of the URL, and the query parameters are
         // appended to it.
         String temp = midlet.getAppProperty("GAME-NAME")+"&appversion="+midlet.getAppProperty("MIDlet-Version")+"&lastad="+lastAd+"&imei="+GameCanvas.getImei();
         System.out.println("name  "+temp);
         // Only opens the connection; the request goes out when paint calls getResponseCode. On
         // failure con keeps its old value, so while it is null paint skips the fetch.
         con = (HttpConnection) Connector.open(temp); 
      } catch (Exception e) {
         System.out.println("here we arrived  "+e);
      }
   }

   /**
    * Returns the offset before the change; printText applies the clamp on the next paint.
    */
   public int  down() { return scrollOffset++;} 
   public int  up() { return scrollOffset--;} 

   public void goToOVI() {
      try {
         // gameOVI holds either the link from the response or the Demo-Ad-Link property after the
         // fallback; failures are ignored.
         midlet.platformRequest(gameOVI);
      } catch(Exception e) {
      }
   }

   public String getUpdate() {
      return gameUpdate;
   } 

   public void loadImages() {
      try {
         // Loads only sprites that are still null, so a call after releaseImages reloads the
         // cleared ones; an exception stops the loads that remain.
         if(imgBorder == null) {
            imgBorder = ResourceLoader.loadSprites(13313);
         }
         if(imgNewLogo == null) {
            imgNewLogo = new ImageSprite(ResourceLoader.getImage(13320));
         }
         if(imgAdd == null) {
            imgAdd = new ImageSprite(ResourceLoader.getImage(13315));
         }
         if(imgTitle == null) {
            imgTitle = new ImageSprite(ResourceLoader.getImage(13317));
         }
         if(imgOval == null) {
            imgOval = new ImageSprite(ResourceLoader.getImage(13318));
         }
         if(imgOviStore == null) {
            imgOviStore = new ImageSprite(ResourceLoader.getImage(13319));
         }
         if(imgDownloadBtn == null) {
            imgDownloadBtn = new ImageSprite(ResourceLoader.getImage(13316));
         }
      } catch(Exception e) {
         System.out.println("Exception at Load Images" + e);
      }
   }

   // Word-wraps the text ('^' forces a line break, a leading '~' marks a centred line) and draws the visible rows
   private void printText(Graphics g, String data, int width, int lastRow, int startY, int anchor) {
      int k=-1;
      char textStream[];
      int n;
      int[] ss;
      int[] rowLen;
      int x=0;

      rowSpc = rowSpcCheck;
      lineType = 1;
      // After the decrement the loop below draws lastRow+1 rows, so passing 2 shows two rows and
      // passing 7 shows seven.
      lastRow = lastRow-1;
      width = width+60; 
      textStream = data.toCharArray();
      n = data.length();
      // Row j spans data[ss[j]+1 .. ss[j+1]); ss[0] = -1 makes the first row start at index 0, and
      // 50 spare slots cover the rough row estimate.
      ss = new int[(n*charWidth/width)+50];
      rowLen = new int[ss.length-1];
      ss[0] = -1;
      // x collects the width of the current word at charWidth+1 per character. At a space, '^' or
      // the last character, the word joins row k if the row width plus the word plus 8 fits,
      // adding charWidth for the space; otherwise a new row starts. With width 220 (280 after the
      // widening), 5-letter words give 85, 186, then 287; a fourth word needs 287+85+8 > 280, so
      // it opens row 1.
      for (int l = 0; l < n; l++) {
         if (textStream[l] != ' ' && textStream[l] != '^') {
            x += charWidth+1;
         } 
         if (l == (n-1) || textStream[l] == ' ' || textStream[l] == '^') {
            if ((k != -1) && ((rowLen[k] ) + x + 8) <= width) {
              rowLen[k] += charWidth;
            } else {
               k++;
            }
            rowLen[k] += x;

            // At the end of the text the boundary is one past the last character, so substring
            // keeps that character.
            ss[k+1] = (l == (n-1))? l+1 : l;
            x = 0;
            // The '^' position becomes a row boundary, and advancing k forces the following words
            // onto a fresh row.
            if (textStream[l] == '^') {
               textStream[l] = ' ';
               k++;
               lineType = 1;
            }
         }
      }

      StringBuffer row = new StringBuffer(0);
      // Example: with rows 0..5 (k=5) and lastRow 1, the offset is limited to 4, which shows rows
      // 4 and 5.
      if(scrollOffset < 0) scrollOffset = 0;
      if(k >= lastRow) {
         if(scrollOffset >= (k - lastRow)) scrollOffset = (k - lastRow);
      } else {
         scrollOffset = 0;
      }
      textY = 20;
      // Anchor 17 places rows at x=35, and a row starting with '~' moves to a quarter of the
      // screen width.
      for( int j = scrollOffset; j <= scrollOffset+lastRow; j++ ) {
         if(anchor == -1) {
            textY = 20;
            textX = 6;
         }
         if(anchor == 17) {
            textY = 17;
            textX = 35;
         }          
         if(anchor == 20) {
            textY = 20;
            textX = 6;
         }
         if( (j<k+1) && (j>-1) ) {
            row.setLength(0);
            row.insert(0, data.substring(ss[j]+1, ss[j+1]));
            if (row.length() > 0) {
               if (row.charAt(0) == '~') {
                  lineType = 2;
                  if(anchor == -1) {
                     row = row.deleteCharAt(0);
                     textY = 17;
                     textX = screenWidth>>2;
                  }
                  if(anchor == 17) {
                     textY = 17;
                     textX = screenWidth>>2;
                  } 
                  if(anchor == 20) {
                     textY = 20;
                     textX = 6;
                  }
               } else {
                  lineType = 1;
               }
            }
            tb.setText(ts, row.toString(), screenWidth-70);
            // The row's y is startY plus its visible index times rowSpc plus 10, so with startY
            // 130 the second visible row lands at 130+18+10=158.
            tb.draw(g, textX, startY + ((j-scrollOffset) * rowSpc) + 10, 17);
         }
      }
      g.setColor(0xffffff);
      // The up arrow shows once scrolled past the top, and the down arrow while rows remain below
      // the window.
      drawScrollArrows(g, (screenWidth>>1), screenHeight-12, (scrollOffset > 0), scrollOffset < k - lastRow);
   }

   public void drawScrollArrows(Graphics g, int x, int y, boolean up, boolean down) {
      g.setColor(0xffffff);
      g.setClip(0, 0, screenWidth, screenHeight);
      if (down){
         g.drawLine(x, y, x + 9, y);
         g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
         g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
         g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
         g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
      }
      y = y - 10;
      if (up) {
         g.drawLine(x, y + 4, x + 9, y + 4);
         g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
         g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
         g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
         g.drawLine(x + 4, y, x + 4 + 1, y);
      }
   }
   public void releaseImages() {
      adImage = null;
      imgBorder = null;
      imgNewLogo = null;
      imgAdd = null;
      imgTitle = null;
      imgOval = null;
      imgOviStore = null;
      imgDownloadBtn = null;
   }

   public void paint(Graphics g) {
      try{
         g.setColor(0x0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         imgBorder[0].draw(g, 11, 5, 0);
         imgBorder[0].draw(g, screenWidth - 11, 5, 2);
         // The network fetch runs synchronously inside paint, and only while there is no ad image,
         // no demo fallback and a connection from connect.
         if(adImage == null && flag == false && (con != null)) {
            System.out.println("############# "+con);
            try {
                  // getResponseCode sends the request and blocks; the body is then copied byte by
                  // byte and converted with the platform's default encoding.
                  if(con.getResponseCode() == HttpConnection.HTTP_OK) {
                     is = con.openDataInputStream(); 
                     baos = new ByteArrayOutputStream();
                     int ch;
                     while ((ch = is.read()) != -1) {
                        baos.write(ch);
                     }
                     text = baos.toString();
                     System.out.println("here new link text "+text);  
                     baos.close();
                     con.close();
                     is.close();    
                  }
            } catch (Exception e) {
               System.out.println("33333333333  "+e);
            } finally {
               try {
                  con.close();
               } catch(Exception e) { }
            }
            try{
               // Response fields are separated by '~': last ad id, name, icon URL, description, store link, update flag
               if(text.equals(" ")) {
               } else {
                  int currIndex = 0;
                  // Each field ends at the next '~', so a body such as "12~A~B~C~D~1~" yields
                  // lastAd "12" and gameUpdate "1". A missing '~' makes indexOf return -1 and
                  // substring throw; the exception is caught, and the fields parsed so far keep
                  // their new values.
                  lastAd = text.substring(currIndex, text.indexOf('~', currIndex));  
                  System.out.println("lastAd  "+lastAd);  
                  currIndex = text.indexOf('~');
                  System.out.println("index  "+currIndex);
                  gameName = text.substring (currIndex + 1, text.indexOf('~', currIndex + 1));
                  System.out.println ("gameName  "+gameName);  
                  currIndex = text.indexOf('~', currIndex + 1);           
                  iconURL = text.substring (currIndex + 1, text.indexOf('~', currIndex + 1));
                  System.out.println ("iconURL  "+iconURL);  
                  currIndex = text.indexOf('~', currIndex + 1);           
                  gameDesc = text.substring (currIndex + 1, text.indexOf('~', currIndex + 1));
                  System.out.println ("gameDesc  "+gameDesc);  
                  currIndex = text.indexOf('~', currIndex + 1);           
                  gameOVI = text.substring (currIndex + 1, text.indexOf('~', currIndex + 1));
                  System.out.println ("gameOVI  "+gameOVI);  
                  currIndex = text.indexOf('~', currIndex + 1);           
                  gameUpdate = text.substring (currIndex + 1, text.indexOf('~', currIndex + 1));
                  System.out.println ("gameUpdate  "+gameUpdate);  
                  // An update flag of "1" replaces the logo sprite with a different image.
                  if(gameUpdate.equals("1")) {
                     try {
                        imgNewLogo = new ImageSprite(ResourceLoader.getImage(13321));
                     } catch(Exception e) { }
                  }
                  System.out.println ("data  "+gameName+"  "+iconURL+"  "+gameDesc+"  "+gameOVI+"  "+gameUpdate);
               }
            } catch(Exception e) {System.out.println ("ZZZZZzzz  "+e);}
            try {
               // If parsing failed, iconURL may still be empty when this connection is opened.
               if(test == false) {
                  try {
                     con = (HttpConnection) Connector.open(iconURL);
                     System.out.println("Response : "+con.getResponseCode());
                  } catch(Exception e) {
                     System.out.println("Connection : "+e);
                  }
                  System.out.println("A3a3a3a3a3a3a3a3");
                  test = true;
               }
               if(con.getResponseCode() == HttpConnection.HTTP_OK) {
                  is = con.openDataInputStream();
                  if(is != null) {
                     adImage = new ImageSprite(ResourceLoader.readImage(is));
                  }
                  con.close();
                  is.close();
                  // The new id is stored only after a successful image response, although lastAd
                  // already changed in memory during parsing.
                  persistData(1);     
               }
            } catch(Exception e) {
               System.out.println("XXXXXXxx "+e);
            } finally {
               try {
                  con.close();
                  if(is != null) is.close();
               } catch(Exception e) { }
            }
         }
         if(adImage != null && connDone == false) {
            connDone = true;
         }
         if(connDone == true) {
            if(imgTitle != null) {                  
               imgTitle.draw(g, 0, 0, 20); 
            }
            if(imgNewLogo != null) {
               imgNewLogo.draw(g, 18, 20, 20);
            }
            if(gameName != null) {
               // Splits the name at its first space when its estimated width exceeds
               // screenWidth-30 = 210, i.e. at 14 or more characters (14*16 = 224); the second
               // part keeps the leading space.
               if((gameName.length()*charWidth) > (screenWidth-30) && gameName.indexOf(" ", 0) != -1) {
                  tb.setText(ts, gameName.substring(0, gameName.indexOf(" ", 0)), screenWidth-70);
                  tb.draw(g, 35, (screenHeight>>3)+25, 17);
                  tb.setText(ts, gameName.substring(gameName.indexOf(" ", 0), gameName.length()), screenWidth-70);
                  tb.draw(g, 35, (screenHeight>>3)+25+rowSpc, 17);
               } else {
                  tb.setText(ts, gameName, screenWidth-70);
                  tb.draw(g, 35, (screenHeight>>3)+25, 17);
               }
            }
            if(adImage != null) {
               adImage.draw(g, (screenWidth>>1) - adImage.getWidth() / 2,  130, 20);
            }
            if(imgAdd != null) {
               // Anchor 36 is BOTTOM|LEFT, so the sprite sits on the bottom edge; 20 elsewhere is
               // TOP|LEFT and 17 is TOP|HCENTER.
               imgAdd.draw(g, 10, screenHeight, 36);
            }
            if(imgOval != null) {
               // Positioned from imgAdd's height, so this draw relies on imgAdd being loaded.
               imgOval.draw(g, 15, screenHeight - imgAdd.getHeight()+4, 20);
            }
            // The right-hand button shows the store image unless the update flag is "1", in which
            // case it shows the download button.
            if(gameUpdate != null) {
               if(gameUpdate.equals("1") == false) {
                  if (imgAdd != null) {
                     imgAdd.draw(g, screenWidth - imgAdd.getWidth(), screenHeight - imgAdd.getHeight(), 20);
                  }
                  if (imgOviStore != null) {
                     imgOviStore.draw(g, screenWidth - imgAdd.getWidth() + 4, screenHeight - imgAdd.getHeight() + 2, 20);
                  }
               } else {
                  if (imgAdd != null) {
                     imgAdd.draw(g, screenWidth - imgAdd.getWidth(), screenHeight - imgAdd.getHeight(), 20);
                  }
                  if (imgDownloadBtn != null) {
                     imgDownloadBtn.draw(g, screenWidth - imgAdd.getWidth() + 4, screenHeight - imgAdd.getHeight() + 2, 20);
                  }
               }
            }
            printTextFlag = true;
            if(gameDesc != null) {
               // Two description rows are visible at a time, starting at adImage.adY; down and up
               // scroll them.
               printText(g, gameDesc, screenWidth - 20, 2, adImage.adY, 17);
            }
            printTextFlag = false;
         } else {
            // If the first such frame comes at time T, frames before T+10000 show "Please wait..",
            // and later frames draw up to seven rows of the Demo-Ad text.
            if(time <= 0) {
               time = System.currentTimeMillis(); 
            }
            if((time+10000) > System.currentTimeMillis()) {
               tb.setText(ts, "Please wait..", screenWidth-70);
               tb.draw(g, 35, screenHeight>>1, 17);
            } else {
               printText(g, midlet.getAppProperty("Demo-Ad"), screenWidth-70, 7, (screenHeight>>1)-35, 17); 
               // Points goToOVI at the demo link, and flag stops further fetch attempts on later
               // frames.
               gameOVI = midlet.getAppProperty("Demo-Ad-Link");
               flag = true;
               if(imgAdd != null) {
                  imgAdd.draw(g, 10, screenHeight - imgAdd.getHeight(), 20);
               }
               if(imgOval != null) {
                  imgOval.draw(g, 20, screenHeight - imgAdd.getHeight(), 20);
               }
               if(imgAdd != null) {
                  imgAdd.draw(g, screenWidth-imgAdd.getWidth()-5, screenHeight-imgAdd.getHeight(), 20);
               }
               if(imgOviStore != null) {
                  imgOviStore.draw(g, screenWidth-imgAdd.getWidth(), screenHeight-imgAdd.getHeight()+2, 20);
               }
            }
         }
      } catch (Exception e) {
         // Any exception ends the frame, leaving on screen whatever was drawn before it.
         System.out.println("Excep:  "+e);
      }
   }
}
