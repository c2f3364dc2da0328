/*
 * Runs the harbour puzzle either as an applet or, through main, in a window of its own. init lays
 * out a top row of buttons and title labels above the stack component, which is built from the
 * fixed grid size and definition string. actionPerformed routes Restart, Exit and About presses by
 * their labels. The About frame is made on demand. A second About press, a Restart, or closing
 * that frame all go through Conclusion, which disposes the frame and clears its references so the
 * next press builds a fresh one.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//this is the main file, and is written to use applet class

public class Harbour extends Applet
			implements ActionListener, myCallBack { 
	/**
	 * Set true only by main, before init reads it to add the Exit button; as an applet, exitAction
	 * never ends the process.
	 */
	boolean		standAlone=false;
	MenuItem	mniRestart, mniLine, mniExit, mniAboutDetails;
	MenuItem []	mniItems;
	Button		btnExit, btnRestart, btnAbout;
	Color		clrLabel = new Color(255,255,191);
	Color		clrButton = Color.lightGray;
	final String strRestart="Restart";
	final String strExit="Exit";
	final String strAbout="About";

// starting positions for this configuration
	final int puzzleWidth=7, puzzleHeight=3;
	/**
	 * Holds 21 characters, one per cell of the 7 by 3 grid.
	 */
	final String strDefn="CCCLCCCCLC....L......";
	stack myStack;
	Label labTitleA, labTitleB, labTitleC;
	Panel panTop, panMain;
	Frame AboutFrame=null;
	About m_about;
	WinClosing winItem;

// When stand-alone
		private void exitAction()
	{
		if(standAlone)
			System.exit(0);
	}
	
	public void stop()
	{
	}

	public void destroy()
	{
		// A null stack means init never ran, so there is nothing to stop.
		if (myStack!=null) {
			myStack.abort();
			exitAction();
		}
	}

	public static void main(String args[])
	{
		Harbour Puzzle = new Harbour();
		Puzzle.standAlone=true;
		Puzzle.init();
		Puzzle.start();
		// No applet host runs on current Java, so main shows the applet in a Frame of its own;
		// closing it ends the program through destroy.
		Frame frame=new Frame(About.m_Version);
		frame.add("Center", Puzzle);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Puzzle.destroy();
			}
		});
		frame.pack();
		frame.show();
	}

	public void actionPerformed(ActionEvent e) {
		String strCmd=e.getActionCommand();
		if(strCmd.equals(strRestart)) {
			if(m_about!=null)
				Conclusion();
			myStack.resetPuzzle();
		}
		else if(strCmd.equals(strExit))
			exitAction();
		else if(strCmd.equals(strAbout)) {
			if(m_about==null) {
				m_about=new About(this);
				AboutFrame=new Frame("Credits and Copyrights");
				AboutFrame.add("Center", m_about);
				AboutFrame.pack();
				AboutFrame.addWindowListener(winItem);
			// place Frame on Screen
				Point p = btnAbout.getLocationOnScreen();
				Dimension dim = btnAbout.getSize();
				p.y+=dim.height;
				// Lines the frame's right edge up with the button's right edge, just below it: a
				// button at x 500 that is 80 wide, with a 300-wide frame, gives x 280.
				p.x+=dim.width-AboutFrame.getSize().width;
				AboutFrame.setLocation(p);
				AboutFrame.show();
			}
			else
				Conclusion();
		}
		myStack.requestFocus(); // so that return to Puzzle for key events
	} //actionPerformed

	public void start()
	{ }
	public void init() 
	{
		winItem = new WinClosing(this);
		// Six cells with Exit, otherwise five: Restart, the three title labels and About.
		panTop = new Panel(new GridLayout(1, standAlone? 6 : 5));
		if(standAlone) {
			btnExit= new Button(strExit);
			btnExit.setBackground(clrButton);
			btnExit.addActionListener(this);
			panTop.add(btnExit);
		}
		btnRestart= new Button(strRestart);
		btnRestart.setBackground(clrButton);
		btnRestart.addActionListener(this);
		panTop.add(btnRestart);
		
		labTitleA = new Label("Oskar's", Label.RIGHT);
		labTitleB = new Label("Harbour", Label.CENTER);
		labTitleC= new Label("Puzzle", Label.LEFT);
		labTitleA.setBackground(clrLabel);
		labTitleB.setBackground(clrLabel);
		labTitleC.setBackground(clrLabel);
		panTop.add(labTitleA);
		panTop.add(labTitleB);
		panTop.add(labTitleC);

		btnAbout= new Button(strAbout);
		btnAbout.setBackground(clrButton);
		btnAbout.addActionListener(this);
		panTop.add(btnAbout);

		panMain = new Panel(new BorderLayout());
		panMain.setBackground(clrLabel);
		
		panMain.add("North", panTop);
		myStack=new stack(puzzleWidth, puzzleHeight, strDefn);

		panMain.add("Center", myStack);
		setLayout(new GridLayout(1,1));
		add(panMain);
	} //init

	public void Conclusion() {
		if(m_about!=null) {
			// Dropping the listener before dispose, and nulling both fields, lets the guard make
			// repeat calls do nothing.
			AboutFrame.removeWindowListener(winItem);
			AboutFrame.dispose();
			AboutFrame=null;
			m_about=null;
		}
	} // Conclusion

	static class WinClosing extends WindowAdapter {
		final Harbour harbour;
		WinClosing (Harbour harbour) {
			this.harbour=harbour;
		}
		
		public void windowClosing (WindowEvent e) {
			harbour.Conclusion();
		}
	} //WinClosing
	
} //class Harbour
