/*
 * Describes a one-page document that uses the session's default page format and is drawn by a
 * NoticePrintable. It also holds shared fonts and loads images from the classpath.
 */
package com.pridarel.j2printerworks;

import java.awt.Font;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.net.URL;

import javax.swing.ImageIcon;

class ResourcePageable implements Pageable{
   /**
    * Font names are decoded once, at class initialization; the title font is 16-point italic and
    * the body font is 14-point plain.
    */
   static Font titleFont = new Font(decodeString(""), Font.ITALIC, 16);
   static Font bodyFont = new Font(decodeString(""), Font.PLAIN, 14);
   public int getNumberOfPages(){
      return 1;
   }
   public PageFormat getPageFormat(int pageIndex){
      return(PrinterSession.defaults.createPageFormat());
   }
   public Printable getPrintable(int pageIndex){
      return new NoticePrintable(this, pageIndex);
   }
   /**
    * Any exception is caught and null is returned, including when the resource is missing, the URL
    * is null and building the ImageIcon throws.
    */
   private Image loadImage(String imageName){
      Image image = null;
      try{
         URL url = getClass().getResource(imageName);
         image = new ImageIcon(url).getImage();
      }catch(Exception e){}
      return image;
   }
   /**
    * Static bridge that lets other classes in the package reach the private instance loader.
    */
   static Image loadImage(ResourcePageable rpbl, String imageName){
      return rpbl.loadImage(imageName);
   }
   /**
    * Applies a position-keyed XOR: each character is XORed with one of five constants chosen by
    * its index modulo 5, so running the result through again restores the input.
    */
   private static String decodeString(String inString){

      char currentChar;

      char[] charArray = inString.toCharArray();
      for(int charIndex = 0; charIndex < charArray.length; charIndex++){
         currentChar = charArray[charIndex];
         switch(charIndex%5){
          case 0:
            currentChar ^= 83;
            break;
          case 1:
            currentChar ^= 74;
            break;
          case 2:
            currentChar ^= 63;
            break;
          case 3:
            currentChar ^= 68;
            break;
          default:
            currentChar ^= 6;
            break;
         }
         charArray[charIndex] = currentChar;
      }
      return new String(charArray);
   }

}
