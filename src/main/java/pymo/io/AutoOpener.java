package pymo.io;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.Utils;

/**
 * This class implements the mechanism for auto-opening data files.
 * It uses the FilePath class to determine the appropriate directory for loading.
 */
public class AutoOpener {

    Frame mainFrame;
    DataBaseManager dbManager;


    
    /**
     * The frame is only the owner of error dialogs; every data file is opened through the given
     * manager.
     */
    public AutoOpener(Frame mainFrame, DataBaseManager dbManager) {
        this.mainFrame = mainFrame;
        this.dbManager = dbManager;
    }



    /**
     * Automatically open all data files in the data files directory.
     */
    public void openDataFiles() {

        String fileName = "";

        try {

            // use the default data files directory:
            File directory = new File(FilePath.toDataFiles());

            // A missing directory is not an error: nothing is opened and no message is shown.
            if(!directory.exists())  //if "Data File Directory" doesnt exist, don't open anything
                return;

            // get the list of files:
                File []fileList = directory.listFiles();

                for(int i = 0; i < fileList.length; i++) {

                    File aFile = fileList[i];
                    if (aFile.isFile()) {
                    // Set before opening so the error message names the file that failed; the
                    // first IOException stops all later files.
                    fileName = aFile.getPath();

                    // open a data base for each data file:
                    if (FilePath.hasSuffix(fileName, Constants.DATA_FILE_SUFFIX))
                        dbManager.openDataBase(fileName);
                    }
                }
        } catch(IOException e) {

            Utils.showErrorMessage(mainFrame, e, "Error Opening Database: File=" + fileName);
        }
    }
}
