package pymo.descriptors;

import java.io.IOException;

import pymo.dataBases.DataBase;
import pymo.io.MOFileReader;
import pymo.security.Constants;

/**
 * <code>DescriptorReader</code> objects are used like "DescriptorList factories".
 * The class that should use these objects is the <code>DataBase</code> class, to be
 * able to call its method for reading lists of descriptors from a file.
 *
 */


public class DescriptorReader {
    /**
     * Must be positioned at the first cluster header of the descriptors section before readList()
     * is called.
     */
    MOFileReader reader = null;
    DataBase dataBase;


    /**
     * Constructor with the particular <code>MOFileReader</code> object we are working with.
     * The reader object must have been synchronized to the beginning of the first
     * cluster header on the descriptors section of some data base for an object
     * of this class to work properly (otherwise the descriptor list returned by this
     * object would be corrupted).
     * The DataBase owner is the DataBase that this descriptor reader is supposed to read from.
     */
    public DescriptorReader( MOFileReader r, DataBase owner ) throws IOException {
        reader      = r;
        dataBase    = owner;
    }

    /**
     * This is the method you really want to use. The above constructor sets the
     * reader in the correct stream to obtain data of one descriptor. This method
     * tries to read all the descriptors contained in the currently selected
     * descriptor cluster of the stream.
     */
    public DescriptorList readList() throws IOException {
        DescriptorList list = new DescriptorList(dataBase);
        // The new list is already empty, so this clears nothing; it does not reset the modified
        // flag set by the additions below.
        list.removeAllElements();

        reader.readFirstClusterHeader();

        // Reads cluster headers until the last-cluster marker; each matched signature builds one
        // descriptor from the reader's current cluster.
        while( reader.readNextClusterHeader().compareTo(Constants.LAST_CLUSTER_MARKER) != 0 ) {
            // Clusters whose signature matches none of these checks are skipped and produce no
            // descriptor.
            if ( reader.isClusterSignature( TextDescriptor.TEXT_DESCRIPTOR_SIGNATURE )) {
                // Adding through addDescriptor() sets the owner data base but also marks the list
                // modified, so a freshly read list reports needsSaving() as true.
                list.addDescriptor(new TextDescriptor( reader ));
            }
            if ( reader.isClusterSignature( CheckBoxDescriptor.CHECKBOX_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new CheckBoxDescriptor( reader ));
            }
            if ( reader.isClusterSignature( ComboBoxDescriptor.COMBOBOX_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new ComboBoxDescriptor( reader ));
            }
            if ( reader.isClusterSignature( DateDescriptor.DATE_DESCRIPTOR_SIGNATURE)) {
                list.addDescriptor(new DateDescriptor( reader ));
            }
            if ( reader.isClusterSignature( MoneyDescriptor.MONEY_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new MoneyDescriptor( reader ));
            }
            if( reader.isClusterSignature( NotesDescriptor.NOTES_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new NotesDescriptor( reader ));
            }
            if( reader.isClusterSignature( RadioDescriptor.RADIO_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new RadioDescriptor( reader ));
            }
            if ( reader.isClusterSignature( RealNumberDescriptor.REAL_NUMBER_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new RealNumberDescriptor( reader ));
            }
            if ( reader.isClusterSignature( WholeNumberDescriptor.WHOLE_NUMBER_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new WholeNumberDescriptor( reader ));
            }
            if ( reader.isClusterSignature( EMailAddressDescriptor.EMAIL_DESCRIPTOR_SIGNATURE )) {
                list.addDescriptor(new EMailAddressDescriptor( reader ));
            }
            if ( reader.isClusterSignature( LabelDescriptor.LABEL_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new LabelDescriptor( reader ));
            }
            if ( reader.isClusterSignature( SearchDescriptor.SEARCH_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new SearchDescriptor( reader ));
            }
            if ( reader.isClusterSignature( SortDescriptor.SORT_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new SortDescriptor( reader ));
            }
            if ( reader.isClusterSignature( ListDescriptor.LIST_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new ListDescriptor( reader ));
            }
            if ( reader.isClusterSignature( ListReportDescriptor.LIST_REPORT_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new ListReportDescriptor( reader ));
            }
            if( reader.isClusterSignature( IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new IPasDescriptor( reader ));
            }
            if ( reader.isClusterSignature( Report1Descriptor.REPORT1_DESCRIPTOR_SIGNATURE ) ) {
                list.addDescriptor(new Report1Descriptor( reader ));
            }
        }

        return list;
    }
}
