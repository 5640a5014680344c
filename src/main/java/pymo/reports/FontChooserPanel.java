package pymo.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing panel for picking a font family, a bold flag and a point size, with a live sample area
 * kept in step with all three inputs.
 */
public class FontChooserPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JTextField tbSize = new JTextField();
	JPanel jPanel19 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel21 = new JPanel();
	VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	JLabel lblSample = new JLabel();
	JPanel jPanel20 = new JPanel();
	JLabel lblSize = new JLabel();
	JTextArea textSample = new JTextArea();
	JCheckBox cbBold = new JCheckBox();
	/**
	 * Filled once in the constructor; indexes here match the list rows, so getFontName reads the
	 * name by selected index.
	 */
	String[] fonts;
	JList fontList = new JList();	
	Border border1;

	public FontChooserPanel() {
		try {
			jbInit();
			// Runs after jbInit, so the listeners are already hooked when the list data is set;
			// setting data clears any selection, so no sample update fires with a stale index.
			fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			fontList.setListData(fonts);		
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	void jbInit() throws Exception {
		border1 = BorderFactory.createEmptyBorder(10,10,0,10);		
		setLayout(borderLayout1);
		// Size text starts at 12 and is parsed on every key release.
		tbSize.setPreferredSize(new Dimension(30, 20));
		tbSize.setText("12");
		tbSize.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				tbSize_keyReleased(e);
			}
		});
		jPanel19.setLayout(verticalFlowLayout4);
		lblSample.setText("Sample");
		lblSize.setText("Size");
		textSample.setBorder(BorderFactory.createEtchedBorder());
		textSample.setPreferredSize(new Dimension(200, 30));
		textSample.setWrapStyleWord(true);
		cbBold.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbBold_actionPerformed(e);
			}
		});
		cbBold.setFocusPainted(false);
		cbBold.setText("Bold");
		setBorder(border1);
		fontList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				fontList_valueChanged(e);
			}
		});
		jPanel19.add(cbBold, null);
		jPanel19.add(jPanel20, null);
		jPanel20.add(lblSize, null);
		jPanel20.add(tbSize, null);
		jPanel21.add(lblSample, null);
		jPanel21.add(textSample, null);
		textSample.setText("ABCDEFGabcdefg");
		add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(fontList, null);
		add(jPanel19, BorderLayout.EAST);
		add(jPanel21, BorderLayout.SOUTH);
	}
	
	/**
	 * Skips the update while no family is selected, since a null name would build a font from no
	 * family.
	 */
	private void updateSampleFont(){
		String fontName = getFontName();
		if (fontName==null) return;
		// A non-numeric size throws NumberFormatException out of here, which escapes from the key,
		// checkbox or list listener.
		textSample.setFont(getSelectedFont());
	}

	void cbBold_actionPerformed(ActionEvent e) {
		updateSampleFont();
	}

	void tbSize_keyReleased(KeyEvent e) {
		updateSampleFont();
	}

	void fontList_valueChanged(ListSelectionEvent e) {
		updateSampleFont();
	}
	
	/**
	 * Determine the font style based on the state of the
	 * 'Bold' checkbox.
	 * 
	 * @return Either <code>Font.PLAIN</code> or <code>Font.BOLD</code>.
	 */
	public int getFontStyle(){
		// Only bold is offered, so italic or bold-italic styles cannot be produced here.
		if (cbBold.isSelected()) return Font.BOLD;
		return Font.PLAIN;
	}
	
	/**
	 * Gets the specifed font size. This will simply attempt to parse
	 * the value as an int.
	 * 
	 * @return The font size entered; a non-numeric value causes a
	 * NumberFormatException.
	 */
	public int getFontSize(){
		// No range check: 0 or a negative number is accepted and passed straight to the Font
		// constructor.
		return new Integer(tbSize.getText()).intValue();
	}
	
	/**
	 * Finds if the font name is currently selected in the list of fonts.
	 * @return The font name selected of null if it is not selected.
	 */
	public String getFontName(){
		int index = fontList.getSelectedIndex();
		// -1 is the JList value for an empty selection.
		if (index == -1) return null;
		return fonts[index];
	}
	
	/**
	 * Get the specifed font from this dialog. 
	 * 
	 * @return A font built from the selected name, style and size.
	 */
	public Font getSelectedFont(){
		// Callers should check getFontName first; with no selection the name is null.
		return new Font(getFontName(), getFontStyle(), getFontSize());
	}
	
	/**
	 * Select a specific font.
	 * 
	 * @param name The name of a font to select
	 * @param size The size of the font to select
	 * @param style The style of the font to select
	 */
	public void setSelectedFont(String name, int size, int style){
		// Selects nothing if the name is not one of the installed families; updateSampleFont then
		// returns early.
		fontList.setSelectedValue(name,true);
		tbSize.setText(""+size);
		// Any non-plain style, italic included, turns the bold box on.
		cbBold.setSelected(style != Font.PLAIN);
		updateSampleFont();		
	}
	
	/**
	 * Select a specific font
	 * @param font The font to select
	 */
	public void setSelectedFont(Font font){
		// Passes the logical or face name from getName, which may not match a family name in the
		// list.
		setSelectedFont(font.getName(), font.getSize(), font.getStyle());
	}
	
	
}
