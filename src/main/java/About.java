/*
 * Builds the pale-green credits panel shown in the separate About frame, with version, credit and
 * help text stacked in the centre and a single OK button along the bottom. Pressing OK hands
 * control back through the myCallBack object given to the constructor, whose Conclusion is
 * expected to close the window holding this panel. The panel never closes itself.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// This class sets up the about frame's GUI
// It is loaded by Harbour.java

class About extends Panel
				implements ActionListener {

	// Version and Credits
	final static String m_Version = "Oskar's Harbour Puzzle, Version 1.01";
	Panel	m_pnlAboutControls, m_pnlInfo;
	Button	m_btnAboutOK;
	final	String m_strAboutOK = "OK";
	Label	m_lbVersion, m_lbCopr1, m_lbCopr2, m_lbCopr3, 
			m_lbHelp1, m_lbHelp2, m_lbHelp3,
			m_lbBlank1, m_lbBlank2, m_lbBlank3, m_lbBlank4;
	myCallBack	m_Caller;

	About(myCallBack Caller) {
		m_Caller= Caller;
		setBackground(new Color(192,255,192)); // Pale green
		setForeground(Color.black);

//		button row along the bottom, with the OK button centred between blanks
		setLayout(new BorderLayout());
		m_pnlAboutControls = new Panel();
		// Five equal cells with the button in the middle one, so the two blank labels on each side
		// keep it centred and one fifth of the row wide.
		m_pnlAboutControls.setLayout(new GridLayout(1,5));
		m_lbBlank1=new Label();
		m_pnlAboutControls.add(m_lbBlank1);
		m_lbBlank2=new Label();
		m_pnlAboutControls.add(m_lbBlank2);
		m_btnAboutOK = new Button(m_strAboutOK);
		m_btnAboutOK.setBackground(Color.lightGray);
		m_pnlAboutControls.add(m_btnAboutOK);
		m_lbBlank3=new Label();
		m_pnlAboutControls.add(m_lbBlank3);
		m_lbBlank4=new Label();
		m_pnlAboutControls.add(m_lbBlank4);
		add("South", m_pnlAboutControls);
//		add it, then set up the controls on this one
		m_pnlInfo = new Panel();
		// Seven rows, one per label added below; the empty m_lbCopr3 keeps a blank row between the
		// credits and the help text.
		m_pnlInfo.setLayout(new GridLayout(7, 1));
		m_lbVersion = new Label(m_Version);
		m_lbCopr1 = new Label("Puzzle design, \u00A9 J. Example Designer, 1989");
		m_lbCopr2 = new Label("Applet, \u00A9 Sample Author, 2002");
		m_lbCopr3 = new Label();
		m_lbHelp1 = new Label("Click on a container or crane to select that stack");
		m_lbHelp2 = new Label("Click on a blank target space to move selected items");
		m_lbHelp3 = new Label("    alternatively, use cursor LEFT and RIGHT keys");
	
		m_pnlInfo.add (m_lbVersion);
		m_pnlInfo.add (m_lbCopr1);
		m_pnlInfo.add (m_lbCopr2);
		m_pnlInfo.add (m_lbCopr3);
		m_pnlInfo.add (m_lbHelp1);
		m_pnlInfo.add (m_lbHelp2);
		m_pnlInfo.add (m_lbHelp3);
		add("Center", m_pnlInfo);
		m_btnAboutOK.addActionListener(this);
	} // constructor

	public void actionPerformed(ActionEvent e) {
		// A Button's action command defaults to its label, so this matches presses of OK.
		if(e.getActionCommand().equals(m_strAboutOK))
			m_Caller.Conclusion();

	}
} // class About
