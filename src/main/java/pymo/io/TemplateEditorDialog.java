/*
 * A modal Swing dialog that manages the template files in the templates directory: it lists each
 * one by the title stored in its file header, and lets the user add, rename and delete them. Two
 * parallel vectors, filePaths and templateTitles, are rebuilt together by loadTemplateList, so one
 * list index picks the same template in both. After each action that changes a file, the list is
 * reloaded and the rename and delete buttons are disabled until the user selects again. Adding a
 * template writes the front database's header and descriptors to a new file named from the current
 * time, then reopens that file to drop the IPas descriptor.
 */
package pymo.io;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.IPasDescriptor;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.Utils;

public class TemplateEditorDialog extends JDialog {
        private JPanel mainPanel = new JPanel();
        private JButton addButton = new JButton();
        private JButton renameButton = new JButton();
        private JButton deleteButton = new JButton();
        private JButton okayButton = new JButton();
        private Frame ownerFrame;
        private DataBaseManager dataBaseManager;
        /**
         * Parallel to templateTitles: element i of each vector describes the same template, in the
         * same order as the rows of templateList.
         */
        private Vector filePaths = new Vector();
        private Vector templateTitles = new Vector();
        private JLabel templatesLabel = new JLabel();
        private JScrollPane listScrollPane = new JScrollPane();
        private JList templateList = new JList();
        JPanel jPanel1 = new JPanel();
        JPanel jPanel2 = new JPanel();
        BorderLayout borderLayout1 = new BorderLayout();
        JPanel jPanel3 = new JPanel();
        JPanel jPanel4 = new JPanel();
        BorderLayout borderLayout2 = new BorderLayout();
        BorderLayout borderLayout3 = new BorderLayout();
        VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
        Border border1;

        /**
         * An exception during building or centering is only printed, so the dialog can still be
         * shown in a partly built state.
         */
        public TemplateEditorDialog(Frame frame, String title, boolean modal) {
                super(frame, title, modal);

                ownerFrame = frame;

                try {
                        initComponents();
                        Utils.centerDialog(frame, this);
                }
                catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        /**
         * Leaves dataBaseManager unset and does not load the list.
         */
        public TemplateEditorDialog() {
                this(null, "", false);
        }

        /**
         * Stores the manager that createTemplate later reads the front database from, then fills
         * the list at once.
         */
        public TemplateEditorDialog(Frame frame, DataBaseManager mgr) {
                this(frame, "Template Editor", true);
                dataBaseManager = mgr;
                loadTemplateList();
        }
        /**
         * The buttons are stacked in a vertical flow on the east side, the titled list sits in the
         * centre with a 10-pixel top and left margin, and Okay is at the south-east. Rename and
         * Delete start disabled because nothing is selected yet.
         */
        private void initComponents() throws Exception {
                border1 = BorderFactory.createEmptyBorder(10,10,0,0);
                this.setSize(new Dimension(400, 310));
                mainPanel.setLayout(borderLayout2);
                addButton.setFont(new Font("Dialog", 0, 10));
                addButton.setFocusPainted(false);
                addButton.setText("Add Template");
                addButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                onAddClicked(e);
                        }
                });
                renameButton.setEnabled(false);
                renameButton.setFont(new Font("Dialog", 0, 10));
                renameButton.setFocusPainted(false);
                renameButton.setText("Rename Template");
                renameButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                onRenameClicked(e);
                        }
                });
                deleteButton.setEnabled(false);
                deleteButton.setFont(new Font("Dialog", 0, 10));
                deleteButton.setFocusPainted(false);
                deleteButton.setText("Delete Template");
                deleteButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                onDeleteClicked(e);
                        }
                });
                okayButton.setPreferredSize(new Dimension(80, 23));
                okayButton.setText("Okay");
                okayButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                onOkayClicked(e);
                        }
                });
                templatesLabel.setToolTipText("");
                templatesLabel.setHorizontalAlignment(SwingConstants.CENTER);
                templatesLabel.setText("Templates");
                templateList.setBorder(BorderFactory.createEtchedBorder());
                templateList.addListSelectionListener(new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                                onSelectionChanged(e);
                        }
                });
                jPanel2.setLayout(borderLayout1);
                jPanel3.setLayout(borderLayout3);
                jPanel1.setLayout(verticalFlowLayout1);
                verticalFlowLayout1.setAlignment(1);
                jPanel2.setBorder(border1);
                this.getContentPane().add(mainPanel);
                mainPanel.add(jPanel1, java.awt.BorderLayout.EAST);
                jPanel1.add(addButton, null);
                jPanel1.add(renameButton, null);
                jPanel1.add(deleteButton, null);
                mainPanel.add(jPanel2, java.awt.BorderLayout.CENTER);
                jPanel2.add(listScrollPane, java.awt.BorderLayout.CENTER);
                listScrollPane.getViewport().add(templateList, null);
                jPanel2.add(templatesLabel, java.awt.BorderLayout.NORTH);
                mainPanel.add(jPanel3, java.awt.BorderLayout.SOUTH);
                jPanel3.add(jPanel4, java.awt.BorderLayout.EAST);
                jPanel4.add(okayButton, null);
        }

        /**
         * Both vectors are cleared first, so a missing directory or a read error leaves them
         * holding at most the entries read so far. Entries keep the order returned by listFiles.
         */
        private void loadTemplateList() {
                filePaths.removeAllElements();
                templateTitles.removeAllElements();

                try {
                        File directory = new File(FilePath.toTemplates());
                        // Returning here skips setListData, leaving the vectors empty.
                        if (!directory.exists()) return;

                        File [] fileList = directory.listFiles();
                        for (int i=0; i<fileList.length; ++i) {
                                File aFile = fileList[i];
                                if (aFile.isFile()) {
                                        String fileName = aFile.getPath();
                                        // Only regular files with the template suffix are opened,
                                        // and each one is read only as far as its header to get
                                        // the title.
                                        if (FilePath.hasSuffix(fileName, Constants.TEMPLATE_SUFFIX)) {
                                                MOFileReader reader=new MOFileReader(fileName);
                                                MOFileHeader header=new MOFileHeader(reader);
                                                templateTitles.add(header.getTitle());
                                                filePaths.add(fileName);
                                                reader.close();
                                        }
                                }
                        }
                        templateList.setListData(templateTitles);
                }
                catch (IOException e) {
                        // A read error ends the scan and is reported to the user rather than
                        // thrown to the caller.
                        Utils.showErrorMessage(ownerFrame,e,"Error building template list");
                }
        }

        /**
         * The comparison ignores case, so "Budget" and "BUDGET" count as the same title. The
         * search runs linearly through the loaded titles.
         */
        private boolean titleExists(String description) {
                for (int i=0; i<templateTitles.size(); ++i) {
                        String test = (String) templateTitles.elementAt(i);
                        if (test.compareToIgnoreCase(description) == 0) return true;
                }
                return false;
        }

        /**
         * Nothing is written unless the user confirms NewTemplateDialog. The new file gets a copy
         * of the front database's header carrying the new title, followed by its descriptors.
         */
        private void createTemplate() {
                try {
                        NewTemplateDialog dialog =new NewTemplateDialog(ownerFrame, dataBaseManager);
                        dialog.show();
                        if (!dialog.okayClicked) return;

                        DataBase db=dataBaseManager.getFrontDataBase();
                        // The name is the current time in milliseconds plus the template suffix.
                        // For example, a time of 123456 gives "123456" followed by that suffix.
                        String uniquePath =  FilePath.toTemplates(
                                Long.toString(System.currentTimeMillis()) + Constants.TEMPLATE_SUFFIX);

                        MOFileWriter writer=new MOFileWriter(uniquePath, MOFileWriter.RESET);
                        MOFileHeader header=new MOFileHeader(db.getHeader());
                        header.setTitle(dialog.getDescription());
                        header.create(writer);
                        db.getDescriptors().appendTo(writer);
                        // The writer must be closed before the same path is reopened below as a
                        // DataBase.
                        writer.close();

                        // Now open up the template that I just created, and remove the ipas descriptor.
                        Vector deletionList = new Vector();
                        db=new DataBase(dataBaseManager, uniquePath, DataBase.INVISIBLE);
                        IPasDescriptor d=(IPasDescriptor) db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
                        // When the template has no IPas descriptor, an empty list is passed to
                        // deleteDescriptors.
                        if (d !=null) deletionList.addElement(d);
                        db.deleteDescriptors(deletionList);
                        db.save();      // All descriptors saved.
                        db.close();
                }
                catch (IOException e) {
                        Utils.showErrorMessage(ownerFrame,e,"Create Template");
                }
        }


        /**
         * The current header is read only to pre-fill the prompt with the existing title.
         * Cancelling, entering an empty string, or entering any title already loaded aborts
         * without writing. Because titleExists also matches this template's own title
         * case-insensitively, re-entering the same title is rejected too.
         */
        private void renameTemplate(int index) {
                try {
                        String path = (String) filePaths.elementAt(index);
                        MOFileReader reader = new MOFileReader(path);
                        MOFileHeader header = new MOFileHeader(reader);
                        reader.close();

                        String newDescription = (String) JOptionPane.showInputDialog(this, "Enter new description", "Rename", JOptionPane.QUESTION_MESSAGE, null, null, header.getTitle());
                        if (newDescription == null || newDescription.equals("")) return;
                        if (titleExists(newDescription)) {
                                JOptionPane.showMessageDialog(ownerFrame,"Template description [" + newDescription + "] already exists.");
                                return;
                        }

                        header.setTitle(newDescription);
                        // Only the header object is written through this writer; this method does
                        // nothing else to the file.
                        MOFileWriter writer = new MOFileWriter(path, MOFileWriter.OPEN);
                        header.write(writer);
                        writer.close();

                        // Reloading replaces the list model, which clears the selection, so the
                        // buttons are disabled to match.
                        loadTemplateList();
                        deleteButton.setEnabled(false);
                        renameButton.setEnabled(false);
                }

                catch (IOException e1) {
                        Utils.showErrorMessage(ownerFrame,e1,"Error");
                }
        }

        private void deleteTemplate(int index) {
                String description = (String) templateTitles.elementAt(index);
                // In JOptionPane, OK_OPTION has the same value as YES_OPTION, so Yes confirms; No
                // or closing the prompt returns early.
                if (JOptionPane.showConfirmDialog(this, "Okay to delete " + description + "?", "Template Editor", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) return;
                String fileName = (String) filePaths.elementAt(index);

                File file = new File(fileName);
                // The result of delete is not checked. The reload that follows shows whatever
                // remains on disk.
                if (file.exists()) file.delete();
                loadTemplateList();
                deleteButton.setEnabled(false);
                renameButton.setEnabled(false);
        }

        /**
         * Any selection event enables both buttons, even one that leaves nothing selected. The
         * click handlers therefore check for index -1 themselves.
         */
        private void onSelectionChanged(ListSelectionEvent e) {
                deleteButton.setEnabled(true);
                renameButton.setEnabled(true);
        }

        private void onAddClicked(ActionEvent e) {
                // The list is reloaded even when the user cancelled the add.
                createTemplate();
                loadTemplateList();
                deleteButton.setEnabled(false);
                renameButton.setEnabled(false);
        }

        private void onRenameClicked(ActionEvent e) {
        int index = templateList.getSelectedIndex();
                if (index == -1) return;
                renameTemplate(index);
        }

        private void onDeleteClicked(ActionEvent e) {
        int index = templateList.getSelectedIndex();
                if (index == -1) return;
                deleteTemplate(index);
        }

        private void onOkayClicked(ActionEvent e) {
                // This only hides the dialog. Every change has already been written to disk by the
                // action that made it.
                hide();
        }

}
