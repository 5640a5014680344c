/*
 * Reads one data file's header and descriptor list at construction to build its display title and
 * to find whether it has an IPas descriptor. It also keeps the file's path, and renameTo and erase
 * act on that path.
 */
package pymo.io;

import java.io.File;
import java.io.IOException;

import pymo.descriptors.DescriptorList;
import pymo.descriptors.DescriptorReader;
import pymo.descriptors.IPasDescriptor;

class FileManagerFile {

    String title = "";
    String path = null;
    String fileName = null;
    /**
     * Set when the descriptor list contains the IPas signature; confirmRemoval in the file manager
     * checks it.
     */
    boolean ipas = false;

    /**
     * If reading fails, the error is printed, title stays empty, and path and fileName stay null,
     * so later renames or erases on this entry have no path.
     */
    public FileManagerFile(String path) {

        File file = new File(path);

        try {

            // read the file header and descriptors:
            MOFileReader reader = new MOFileReader(file);
            MOFileHeader header = new MOFileHeader(reader);

            DescriptorList descriptors = (new DescriptorReader(reader,null)).readList();

            // The reader is closed before building the title, but it is left open if reading the
            // header or descriptors throws.
            reader.close();
            ipas = descriptors.getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE) != null;

            // Example: header title "Grades" and file "lib.moj" give "Grades (lib.moj)".
            StringBuffer titleBuilder = new StringBuffer();
            titleBuilder.append(header.getTitle());
            titleBuilder.append(" (");
            titleBuilder.append(file.getName());
            titleBuilder.append(")");

            title = titleBuilder.toString();
            // path and fileName are assigned only after every read succeeded.
            this.path = path;
            fileName = file.getName();
        }
        catch(IOException ex) {

            ex.printStackTrace();
        }
    }

    public String toString() {

        return title;
    }

    public String getPath() {

        return path;
    }

    public boolean renameTo(String newName) {

        boolean renamed = new File(path).renameTo(new File(newName));
        // The path is updated only if the rename succeeded, so the caller must check the returned
        // value.
        if (renamed) {
            path = newName;
        }
        return renamed;
    }

    /**
     * Returns true when the file no longer exists after the delete attempt, whatever delete itself
     * returned.
     */
    public boolean erase() {

        new File(path).delete();
        return(!(new File(path).exists()));
    }

    public String getFileName() {

        return fileName;
    }

    public boolean hasIPasDescriptor() {

        return ipas;
    }
}
