/*
 * Runs a print job on its own thread. run builds a fresh PrinterJob, wraps the source's pageable
 * in a PrinterPageable together with pageSource, optionally shows the print dialog, and prints.
 * The dialog and the print call each run while holding PrinterSession.lock, right after
 * PrinterSession.configurePrinter, so setup and printing from different threads do not interleave.
 * run ends by clearing the source's printing state and resetting its page counter.
 */
package com.pridarel.j2printerworks;

import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

class PrintJobThread extends Thread {

    private final J2Printer source;
    J2Printer pageSource;

    PrintJobThread(J2Printer source, J2Printer pageSource) {
        this.source = source;
        this.pageSource = pageSource;
    }

    public void run() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        // The copies and name taken from the source's own PrinterJob are overwritten a few lines
        // below by getPrintJobName and getNumberOfCopies.
        printerJob.setCopies(source.getPrinterJob().getCopies());
        printerJob.setJobName(source.getPrinterJob().getJobName());
        Pageable src = source.getPageable();
        Pageable printerPageable = new PrinterPageable(pageSource, src);
        printerJob.setPageable(printerPageable);
        printerJob.setJobName(source.getPrintJobName());
        printerJob.setCopies(source.getNumberOfCopies());
        boolean printDialogResponse = true;
        // Nothing is shown or printed when zero copies or zero pages are requested, though the
        // printing state is still reset below.
        if (source.getNumberOfCopies() > 0 && printerPageable.getNumberOfPages() > 0) {
            try {
                if (source.isPrintDialogUsed()) {
                    synchronized (PrinterSession.lock) {
                        PrinterSession.configurePrinter(printerJob);
                        printDialogResponse = printerJob.printDialog();
                    }
                    // The dialog answer is stored on the source before printing, and false skips
                    // the print call.
                    source.setPrintDialogResponse(printDialogResponse);
                    Thread.currentThread();
                    Thread.yield();
                }
                if (printDialogResponse) {
                    synchronized (PrinterSession.lock) {
                        PrinterSession.configurePrinter(printerJob);
                        printerJob.print();
                    }
                }
            } catch (PrinterException e) {
                System.err.println(decode(""));
                e.printStackTrace();
            }
        }
        // This also runs after a caught PrinterException, so every path that reaches here marks
        // the source as not printing.
        source.setPrinting(false);
        source.setPageBeingPrinted(0);
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 75 : 18) : 75) : 88) : 9)));
        }
        return new String(chars);
    }
}
