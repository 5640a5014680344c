package com.pridarel.j2printerworks;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/*
This class lets you print a JTable as an object based on J2Pageable, even if the
JTable is not physically part of a displayed container hierarchy. You can print a
JTable from some GUI, or create a new JTable and add it to a J2TablePrinter object
for printing.
*/

public class J2TablePrinter extends J2Pageable{

   private JTable table = null;
   private int columnHeaderPrinting;



   // public columnHeaderPrinting constants

   /** columnHeaderPrinting mode which means "print no column headers."*/
   public static final int NO_PAGES = 0;

   /** columnHeaderPrinting mode which means "print column headers at the top of each column of pages."*/
   public static final int TOP_PAGES = 1;

   /** columnHeaderPrinting setting which means "print column headers on all pages."*/
   public static final int ALL_PAGES = 2;



   private int horizontalAlignment;
   private int verticalAlignment;
   private boolean rowOrderPrinting;
   private boolean outsideLines;
   private int printAreaX;
   private int printAreaY;
   private int printAreaWidth;
   private int printAreaHeight;
   private JFrame frame = null;
   private boolean frameSetupPending = true;
   private boolean useIntercellSpacing =
    System.getProperty(decodeString("")).startsWith(decodeString(""));
   private Point currentCell;
   private Rectangle printRegion;
   Class[] paramTypes = new Class[1];
   Object[] paramValues = new Object[1];
   private int usedWidth = 0;
   private int usedHeight = 0;
   private boolean xDone = false;
   private boolean yDone = false;
   private int[] rowHeights;
   private int[] columnWidths;
   private PropertyChangeSupport changeSupport =
      new PropertyChangeSupport(this);



   /** Constructs a J2TablePrinter with an empty JTable - the table to print may be specified with setTable(JTable).*/
   public J2TablePrinter(){
      setTable(new JTable());
      applyDefaults();
   }



   /**
    * Constructs a J2TablePrinter to print the specified JTable as an object based on J2Pageable.
    * @param table The table to print.
    */
   public J2TablePrinter(JTable table){
      setTable(table);
      applyDefaults();
   }



   private void applyDefaults(){
      setColumnHeaderPrinting(ALL_PAGES);
      setHorizontalAlignment(0);
      setVerticalAlignment(-1);
      setRowOrderPrinting(true);
      setShowOutsideLines(true);
      setPrintArea(-1, -1, -1, -1);
   }



   private int firstColumn(){
      return Math.max(printAreaX, 0);
   }



   private int firstRow(){
      return Math.max(printAreaY, 0);
   }



   private int lastColumn(){
      if(printAreaWidth < 0){
         return table.getColumnCount() - 1;
      }
      return(
       Math.min(table.getColumnCount() - 1, firstColumn() + printAreaWidth - 1));
   }



   private int lastRow(){
      if(printAreaHeight < 0){
         return table.getRowCount() - 1;
      }
      return(
       Math.min(table.getRowCount() - 1, firstRow() + printAreaHeight - 1));
   }



   private Rectangle computePrintRegion(){

      int x = columnSpan(0, firstColumn() - 1);
      int width = columnSpan(firstColumn(), lastColumn());
      int y = rowSpan(0, firstRow() - 1);
      int height = rowSpan(firstRow(), lastRow());
      return new Rectangle(x, y, width, height);
   }



   private int columnWidth(int column){

      int width = table.getColumnModel().getColumn(column).getWidth();

      if(useIntercellSpacing){
         width += table.getIntercellSpacing().width;
      }

      return width;
   }



   private int rowHeight(int row){

      int height = table.getRowHeight();
      int rowMargin = table.getRowMargin();
      if((useIntercellSpacing) && (!J2Printer.unrolled)){
         return height + rowMargin;
      }
      height = invokeRowHeight(table, row);

      return height;
   }



   private int columnSpan(int firstColumn, int lastColumn){
      int columnSpan = 0;
      for(int column = firstColumn; column <= lastColumn; column++){

         columnSpan += columnWidths[column];
      }
      return columnSpan;
   }



   private int rowSpan(int firstRow, int lastRow) {
      int rowSpan = 0;
      for (int row = firstRow; row <= lastRow; row++)
      {
          rowSpan += rowHeights[row];
      }
      return rowSpan;
   }



   // looks up the per-row height method by reflection, falls back to the fixed row height
   private int invokeRowHeight(JTable t, int row){

      try{

         paramTypes[0] = Integer.TYPE;
         Method method;
         method = t.getClass().getMethod(decodeString(""), paramTypes);
         paramValues[0] = new Integer(row);
         return((Integer)method.invoke(t, paramValues)).intValue();
      }catch(Exception e){
         return t.getRowHeight();
      }
   }



   public void printFlowable(Graphics graphics, int width, int height,
    int pageWidth, int pageHeight){

      if((frameSetupPending) && (!isInFrame(table))){

         if(frame == null){
            frame = new JFrame(decodeString(""));
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setLocation(d.width - 1, d.height - 1);
         }
         frame.getContentPane().removeAll();
         frame.getContentPane().add(new JScrollPane(table), decodeString(""));
         frame.pack();
         table.setSize(table.getPreferredSize());
         computeRowHeights();
         computeColumnWidths();

         int frameExtraWidth = frame.getWidth() - frame.getContentPane().getSize().width;

         frame.setSize(columnSpan(0, table.getColumnCount() - 1) + frameExtraWidth + 2, pageHeight);

         frameSetupPending = false;

      }

      int headerHeight = table.getTableHeader().getHeight();
      if(outsideLines){
         ++headerHeight;
      }
      int rowMargin = table.getRowMargin();
      if(System.getProperty(decodeString("")).equals(decodeString(""))){
         headerHeight -= rowMargin;
      }
      int printedHeaderHeight = headerHeight;
      if(columnHeaderPrinting == NO_PAGES){
         printedHeaderHeight = 0;
      }
      if(columnHeaderPrinting == TOP_PAGES){
         if(currentCell.y > firstRow()){
            printedHeaderHeight = 0;
         }
      }
      int lastColumn = currentCell.x;
      int lastRow = currentCell.y;
      int rowOffset = rowSpan(0, currentCell.y - 1);

      // take as many rows as fit into the available height
      int usedY = printedHeaderHeight;
      for(int row = currentCell.y; row <= lastRow(); row++){
         usedY += rowHeights[row];
         lastRow = row;
         if(usedY > height){
            usedY -= rowHeights[row];
            lastRow--;
            break;
         }
      }

      // take as many columns as fit into the available width
      int columnOffset = columnSpan(0, currentCell.x - 1);
      int usedX = 0;
      for(int column = currentCell.x; column <= lastColumn(); column++){
         usedX += columnWidths[column];
         lastColumn = column;
         if(usedX > width){
            usedX -= columnWidths[column];
            lastColumn--;
            break;
         }
      }

      // a cell that does not fit even on a whole page is printed anyway
      if((lastColumn == currentCell.x - 1) && (width == pageWidth)){
         ++lastColumn;
         usedX = pageWidth;
      }

      if((lastRow == currentCell.y - 1) && (height == pageHeight)){
         ++lastRow;
         usedY = pageHeight;
      }

      double offsetX = 0;
      if(horizontalAlignment == CENTER){
         offsetX = (width - usedX) / 2.0;
      }
      if(horizontalAlignment == RIGHT){
         offsetX = width - usedX;
      }

      double offsetY = 0;
      if(verticalAlignment == CENTER){
         offsetY = (height - usedY) / 2.0;
      }
      if(verticalAlignment == BOTTOM){
         offsetY = height - usedY;
      }
      int usedCellHeight = usedY - printedHeaderHeight;

      if((graphics != null) && (usedX > 0) && (usedCellHeight > 0)){

         Graphics2D g2D = (Graphics2D)graphics;

         AffineTransform at = g2D.getTransform();

         g2D.translate(offsetX, offsetY);
         g2D.translate(0, printedHeaderHeight);
         g2D.translate(-columnOffset, -rowOffset);

         g2D.setClip(columnOffset - 1, rowOffset - 1,
          (int)Math.ceil(usedX + 1),
          (int)Math.ceil(usedCellHeight) + 1);

         try{
            table.print(g2D);
         }catch(Exception e){
            System.err.println(decodeString(""));
            e.printStackTrace();
         }
         if(outsideLines){
            g2D.setColor(table.getGridColor());
            g2D.setClip(columnOffset - 1, rowOffset - 1,
             (int)Math.ceil(usedX) + 1,
             (int)Math.ceil(usedCellHeight) + 1);

            // draw the lines on the outer border of the printed area

            int lineLeft = columnOffset - 1;
            int lineTop = rowOffset - 1;
            int lineRight = lineLeft + usedX;
            int lineBottom = lineTop + usedCellHeight;

            if(currentCell.x == firstColumn()){
               g2D.drawLine(lineLeft, lineTop, lineLeft, lineBottom);
            }
            if(lastColumn == lastColumn()){
               g2D.drawLine(lineRight, lineTop, lineRight, lineBottom);
            }
            if(currentCell.y == firstRow()){
               g2D.drawLine(lineLeft, lineTop, lineRight, lineTop);
            }

            if(lastRow == lastRow()){
               g2D.drawLine(lineLeft, lineBottom, lineRight, lineBottom);
            }

         }

         if((columnHeaderPrinting == ALL_PAGES) ||
          ((columnHeaderPrinting == TOP_PAGES) && (currentCell.y == firstRow()))){
            g2D.translate(0, rowOffset);
            g2D.translate(0, -printedHeaderHeight);

            if(outsideLines){
               g2D.translate(0, 1);
            }
            g2D.setClip(columnOffset - 1, -1,
             (int)Math.ceil(usedX), headerHeight);

            table.getTableHeader().print(g2D);
            if(outsideLines){
               g2D.setColor(table.getGridColor());
               g2D.setClip(columnOffset - 1, -1,
                (int)Math.ceil(usedX) + 1, printedHeaderHeight);
               g2D.drawLine(columnOffset - 1, 0,
                columnOffset - 1, printedHeaderHeight - 1);
               g2D.drawLine(columnOffset - 1, -1,
                (int)Math.ceil(columnOffset + usedX) - 1, -1);
               g2D.drawLine((int)Math.ceil(columnOffset + usedX) - 1, 0,
                (int)Math.ceil(columnOffset + usedX) - 1, printedHeaderHeight);
            }
         }

         g2D.setTransform(at);
      }

      if((usedX > 0) && (usedCellHeight > 0)){
         xDone = (lastColumn >= lastColumn());
         yDone = (lastRow >= lastRow());
         usedWidth = (horizontalAlignment == LEFT) ? usedX : width;
         usedHeight = (verticalAlignment == TOP) ? usedY : height;
         currentCell.x = lastColumn + 1;
         if(xDone){
            currentCell.x = firstColumn();
            currentCell.y = lastRow + 1;
         }
      }else{
         xDone = false;
         yDone = false;
         usedWidth = 0;
         usedHeight = 0;
      }
   }



   public int usedX(){
      return usedWidth;
   }



   public int usedY(){
      return usedHeight;
   }



   public boolean doneX(){
      return xDone;
   }



   public boolean doneY(){
      return yDone;
   }



   public void resetFlowable(){

      computeRowHeights();
      computeColumnWidths();

      printRegion = computePrintRegion();

      currentCell = new Point(firstColumn(), firstRow());
      yDone = false;
      xDone = false;
      usedHeight = 0;
      usedWidth = 0;
   }



   private void computeRowHeights(){

      int numRows = table.getRowCount();
      rowHeights = new int[numRows];
      for(int i = 0; i < numRows; i++){
         rowHeights[i] = rowHeight(i);
      }
   }



   private void computeColumnWidths(){

      int numColumns = table.getColumnCount();
      columnWidths = new int[numColumns];
      for(int i = 0; i < numColumns; i++){
         columnWidths[i] = columnWidth(i);
      }
   }



   final long computeKey(){
      return(PrinterSession.matchCode(PrinterSession.getKeyValue(), keySeed()));
   }



   final private long keySeed(){
      return 2728925630257831L;
   }



   final Object resolveValue(int index){
      if(computeKey() != PrinterSession.getKey()){
         return decodeString("");
      }

      // return the object specified at the index, otherwise the default value
      return settings.getHeaderLeftAt(index) != null ? settings.getHeaderLeftAt(index)
       : PrinterSession.defaults.getHeaderLeftAt(index);
   }



   final Object resolveLabel(int index){
      if(computeKey() != PrinterSession.getKey()){
         return decodeString("");
      }

      // return the object specified at the index, otherwise the default value
      return settings.getHeaderCenterAt(index) != null ? settings.getHeaderCenterAt(index)
       : PrinterSession.defaults.getHeaderCenterAt(index);
   }



   final Object resolveIcon(int index){
      if(computeKey() != PrinterSession.getKey()){
         return decodeString("");
      }

      // return the object specified at the index, otherwise the default value
      return settings.getHeaderRightAt(index) != null ? settings.getHeaderRightAt(index)
       : PrinterSession.defaults.getHeaderRightAt(index);
   }



   final Font resolveFont(int index){
      if(computeKey() != PrinterSession.getKey()){
         return new Font(decodeString(""), Font.PLAIN, 10);
      }
      return settings.getHeaderFontAt(index) != null ? settings.getHeaderFontAt(index)
       : PrinterSession.defaults.getHeaderFontAt(index);
   }



   public void prepareRenderer(){

      JTable t = getTable();
      for(int row = 0; row < t.getRowCount(); row++){
         for(int column = 0; column < t.getColumnCount(); column++){
            t.prepareRenderer(t.getCellRenderer(row, column), row, column);
         }
      }
   }



   /** Sets the JTable to be printed for this J2TablePrinter. Specify null for an empty JTable.*/
   public void setTable(JTable table){
      if(table == null){
         this.table = new JTable();

         if((J2Printer.unrolled)){
            this.table = table;

            computeRowHeights();
            computeColumnWidths();

         }
      }else{
         this.table = table;

         computeRowHeights();
         computeColumnWidths();

      }
      frameSetupPending = true;
      notifyChange(decodeString(""));
   }



   /** Returns the JTable that is printed by this J2TablePrinter.*/
   public synchronized JTable getTable(){
      return table;
   }




   /** Specifies how the column headers for this JTable should be printed.
     * @param columnHeaderPrinting Should be set to one of NO_PAGES, TOP_PAGES or ALL_PAGES.
     */
   public void setColumnHeaderPrinting(int columnHeaderPrinting){
      this.columnHeaderPrinting = columnHeaderPrinting;
      notifyChange(decodeString(""));
   }



   /** Returns the way this J2TablePrinter prints its column headers.*/
   public synchronized int getColumnHeaderPrinting(){
      return columnHeaderPrinting;
   }



   /** Specifies whether the JTable to be printed will be centered horizontally when small enough to fit on the page.*/
   public void setCenteredHorizontally(boolean centeredHorizontally){
      if(centeredHorizontally){
         setHorizontalAlignment(0);
         if((J2Printer.unrolled)) setHorizontalAlignment(-1);
      }else{
         setHorizontalAlignment(-1);
      }
      notifyChange(decodeString(""));
   }



   /** Indicates whether the JTable to be printed is to be centered horizontally.
    * @return True if the JTable is to be centered horizontally, false otherwise.
    */
   public synchronized boolean isCenteredHorizontally(){
      return horizontalAlignment == CENTER;
   }



   /** Specifies whether the JTable to be printed will be centered vertically when small enough to fit on the page.*/
   public void setCenteredVertically(boolean centeredVertically){
      if(centeredVertically){
         setVerticalAlignment(0);
         if((J2Printer.unrolled)) setVerticalAlignment(-1);
      }else{
         setVerticalAlignment(-1);
      }
      notifyChange(decodeString(""));
   }



   /** Indicates whether the JTable to be printed is to be centered vertically.
     * @return True if the JTable is to be centered vertically, false otherwise.
     */
   public synchronized boolean isCenteredVertically(){
      return verticalAlignment == CENTER;
   }



   /** Specifies the horizontal alignment mode of the JTable. Values are -1 (left), 0 (center) and 1 (right).*/
   public void setHorizontalAlignment(int horizontalAlignment){
      this.horizontalAlignment = horizontalAlignment;
      notifyChange(decodeString(""));
   }



   /** Returns the horizontal alignment of the JTable on the page when not wide enough to span the page from left to right.*/
   public synchronized int getHorizontalAlignment(){
      return horizontalAlignment;
   }



   /**
    * Specifies the vertical alignment mode of the JTable. Values are -1 (top), 0 (center) and
    * 1 (bottom).
    */
   public void setVerticalAlignment(int verticalAlignment){
      this.verticalAlignment = verticalAlignment;
      notifyChange(decodeString(""));
   }



   /** Returns the vertical alignment of the JTable on the page when not high enough to span the page from top to bottom.*/
   public synchronized int getVerticalAlignment(){
      return verticalAlignment;
   }



   /** Specifies whether to print the JTable in row order or column order.*/
   public void setRowOrderPrinting(boolean rowOrderPrinting){
      this.rowOrderPrinting = rowOrderPrinting;
      notifyChange(decodeString(""));
   }



   /** Returns true if the JTable is to be printed in row order (default), false if column order.*/
   public synchronized boolean isRowOrderPrinting(){
      return rowOrderPrinting;
   }



   /** Specifies whether to print a line around the outside of the rendered JTable and, if this J2TablePrinter has a header, around that too.*/
   public void setShowOutsideLines(boolean showOutsideLines){
      setOutsideLines(showOutsideLines);
   }



   /** Indicates whether outside lines will be drawn around the JTable and the column header when printed.*/
   public synchronized boolean isShowOutsideLines(){
      return isOutsideLines();
   }



   /** Specifies whether to print a line around the outside of the rendered JTable and, if this J2TablePrinter has a header, around that too.*/
   public void setOutsideLines(boolean outsideLines){
      this.outsideLines = outsideLines;
      notifyChange(decodeString(""));
   }



   /** Indicates whether outside lines will be drawn around the JTable and the column header when printed.*/
   public synchronized boolean isOutsideLines(){
      return outsideLines;
   }



   /**
    * Specifies the region of the JTable, in column and row metrics, that will be printed. May be used to
    * print part of a JTable.
    */
   public void setPrintArea(int x, int y, int width, int height){
      printAreaX = x;
      printAreaY = y;
      printAreaWidth = width;
      printAreaHeight = height;
      notifyChange(decodeString(""));
   }



   /**
    * Specifies the region of the JTable to be printed, as a rectangle in column and row metrics. May be
    * used to print part of a JTable.
    */
   public void setPrintArea(Rectangle rectangle){
      setPrintArea(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
   }



   /** Returns the region of the JTable, in column and row metrics, that will be printed.*/
   public Rectangle getPrintArea(){
      return new Rectangle(printAreaX, printAreaY, printAreaWidth, printAreaHeight);
   }




   public void addPropertyChangeListener(PropertyChangeListener pcl){
      changeSupport.addPropertyChangeListener(pcl);
   }



   public void removePropertyChangeListener(PropertyChangeListener pcl){
      changeSupport.removePropertyChangeListener(pcl);
   }



   private void notifyChange(String property){
      changeSupport.firePropertyChange(property, null, null);
   }



   private static String decodeString(String inString){

      char currentChar;

      char[] charArray = inString.toCharArray();
      for(int charIndex = 0; charIndex < charArray.length; charIndex++){
         currentChar = charArray[charIndex];
         switch(charIndex%5){
          case 0:
            currentChar ^= 111;
            break;
          case 1:
            currentChar ^= 42;
            break;
          case 2:
            currentChar ^= 60;
            break;
          case 3:
            currentChar ^= 21;
            break;
          default:
            currentChar ^= 75;
            break;
         }
         charArray[charIndex] = currentChar;
      }
      return new String(charArray);
   }

}
