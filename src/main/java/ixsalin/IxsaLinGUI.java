package ixsalin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import ixsalin.swing.SupportGroupCellRenderer;

/**
 * Inception of the IxsaLin graphical user interface. This starts the EventQueue
 * and initializes all visible widgets.
 *
 */
public class IxsaLinGUI extends JFrame implements ActionListener {

	private static final long serialVersionUID = 5843539578588392078L;
	private SupportGroupHelper supportGroupHelper;

	// The buttons are fields so that actionPerformed and the command
	// handlers can enable and disable them.
	JButton btnRetrieve;
	JButton btnGenerate;
	JButton btnGenerateCsv;
	
	private JPanel contentPane;
	Boolean hasGUI = false;

	/**
	 * Starts the Swing EventQueue and initializes the graphical user interface.
	 * 
	 * @param supportGroupHelper
	 *            Class with the necessary APIs and Models
	 */
	public IxsaLinGUI(SupportGroupHelper supportGroupHelper) {
		this.supportGroupHelper = supportGroupHelper;

		// The constructor returns before the window exists; all components are built on the event
		// dispatch thread. An exception during setup is swallowed, leaving no window and no
		// message.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					hasGUI = true;
					setupGUIComponents();
					setVisible(true);
				} catch (Exception e) {
					// TODO UI error handling? (No GUI available only console...)
				}
			}
		});
	}



	/**
	 * Setup all the Swing graphical components in the UI.
	 */
	private void setupGUIComponents() {

		setTitle("IxsaLin");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		// The listpane is the main panel which contains the listbox
		JPanel listPane = new JPanel();
		listPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPane.add(listPane, BorderLayout.CENTER);
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		
		JList<SupportGroup> list = new JList<SupportGroup>(supportGroupHelper.getListModel());
		list.setCellRenderer(new SupportGroupCellRenderer());
		JLabel label = new JLabel("Supportgroups from ITSM DB");
		label.setLabelFor(list);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0, 5)));
		
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setAlignmentY(Component.TOP_ALIGNMENT);
		listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
		listPane.add(listScroller);

		// The buttonPane is at the bottom and holds all the buttons
		JPanel buttonPane = new JPanel();
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());

		btnRetrieve = new JButton("Retrieve Groups");
		btnRetrieve.setActionCommand("cmdRetrieve");
		btnRetrieve.addActionListener(this);
		buttonPane.add(btnRetrieve);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		
		btnGenerate = new JButton("Generate File");
		btnGenerate.setActionCommand("cmdGenerate");
		btnGenerate.addActionListener(this);
		btnGenerate.setEnabled(false);
		buttonPane.add(btnGenerate);		
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		
		btnGenerateCsv = new JButton("Export as CSV");		
		btnGenerateCsv.setActionCommand("cmdGenerateCsv");
		btnGenerateCsv.addActionListener(this);
		btnGenerateCsv.setEnabled(false);
		buttonPane.add(btnGenerateCsv);
	}

	/**
	 * Event handling and assignment for the button events
	 */
	public void actionPerformed(ActionEvent e) {
		// These strings must match the setActionCommand values given in setupGUIComponents.
		if (e.getActionCommand().equals("cmdRetrieve")) {
			doCmdRetrieve();
		} else if (e.getActionCommand().equals("cmdGenerate")) {
			doCmdGenerate();
		} else if (e.getActionCommand().equals("cmdGenerateCsv")) {
			doCmdGenerateCsv();
		}
	}

	/**
	 * Retrieves data from the Remedy ITSM platform and stores them
	 * into an intermediate list in memory.
	 */
	private void doCmdRetrieve() {
		// After a successful retrieval Retrieve stays disabled, because populateListModel appends
		// and a second run would list every group twice.
		btnRetrieve.setEnabled(false);
		// This runs on the event dispatch thread, so the window does not repaint until the query
		// returns.
		supportGroupHelper.populateListModel();
		
		// The export buttons are enabled only once at least one group is loaded; an empty result
		// lets the user retry.
		if (supportGroupHelper.getListModel().size() > 0) {
			btnGenerate.setEnabled(true);
			btnGenerateCsv.setEnabled(true);
		} else {
			btnRetrieve.setEnabled(true);
		}
	}

	/**
	 * Saves this table to file to further process data.
	 */
	private void doCmdGenerate() {
		// The button is off while the file is written and the modal message is shown, then
		// re-enabled so the file can be written again.
		btnGenerate.setEnabled(false);
		String result = supportGroupHelper.writeMrl();
		JOptionPane.showMessageDialog(this, result, "Generate File", JOptionPane.INFORMATION_MESSAGE);
		btnGenerate.setEnabled(true);		
		try {
			// Opens the home directory the file was written to; only an IOException here gets a
			// message.
			Desktop.getDesktop().open(supportGroupHelper.getFileDir());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Cannot open destination directory", "Open Destination Directory", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Saves this table to file in csv-Format.
	 */
	private void doCmdGenerateCsv() {
		// Same sequence as doCmdGenerate, writing the CSV file instead.
		btnGenerateCsv.setEnabled(false);
		String result = supportGroupHelper.writeCsv();
		JOptionPane.showMessageDialog(this, result, "Generate File", JOptionPane.INFORMATION_MESSAGE);
		btnGenerateCsv.setEnabled(true);		
		try {
			Desktop.getDesktop().open(supportGroupHelper.getFileDir());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Cannot open destination directory", "Open Destination Directory", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
