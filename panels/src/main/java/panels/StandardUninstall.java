/*
 * Standalone SWT window that removes an installed copy of the program, using paths read from
 * uninstall.dat in the working directory. main creates the shell and runs the usual SWT event loop
 * until the window is disposed. The constructor builds the widgets first and then calls panelInit,
 * which reads the install folder, a link file path and a window title, or closes the shell when
 * the data file is missing. Clicking Uninstall runs unInstallButton, which deletes the link file,
 * deletes the install folder's files before their folders, reports success or failure, and closes.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.ITabbyShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StandardUninstall extends Shell implements ITabbyPanel, ITabbyShell {

	private Text unInstallMsg;
	private Label fileLabel;
	private ProgressBar progressBar;
	private CLabel leftSide;
	private Button nextButton;
	private Button cancelButton;
	private Composite buttonComposite;
	private String installDir = null;
	private String eclipseLnk = null;
	private String uninstallTitle = null;
	private String guiName = "StandardUninstall";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			StandardUninstall shell = new StandardUninstall(display, SWT.SHELL_TRIM);
			// panelInit may already have closed the shell because uninstall.dat is missing; in
			// that case the program ends without entering the event loop.
			if (shell.isDisposed())
				return;
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public StandardUninstall(Display display, int style) {
		super(display, style);
		createContents();
		panelInit();
		// Setting the image or title on a disposed shell would throw, so construction stops here
		// when panelInit has closed the window.
		if (isDisposed())
			return;
		setImage(SWTResourceManager.getImage(StandardUninstall.class, "tabby.png"));
		if (uninstallTitle != null) {
			setText(uninstallTitle);
		}
		else setText("Uninstall Tabby");
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setLayout(new FormLayout());
		setSize(500, 380);
		
		buttonComposite = new Composite(this, SWT.NONE);
		FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.right = new FormAttachment(100, -5);
		fd_buttonComposite.top = new FormAttachment(100, -43);
		fd_buttonComposite.bottom = new FormAttachment(100, -5);
		fd_buttonComposite.left = new FormAttachment(0, 5);
		buttonComposite.setLayoutData(fd_buttonComposite);
		buttonComposite.setLayout(new FormLayout());
		
		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
				mb.setMessage("Are you sure you want to quit the uninstall?");
				if (mb.open() == SWT.YES) {
					close();
				}
			}
		});
		
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -75);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
		
		nextButton = new Button(buttonComposite, SWT.NONE);
		nextButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				unInstallButton();
			}
		});
	
		FormData fd_nextButton = new FormData();
		fd_nextButton.bottom = new FormAttachment(cancelButton, 25, SWT.TOP);
		fd_nextButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_nextButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_nextButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText("Uninstall");
		
		leftSide = new CLabel(this, SWT.CENTER);
		// The banner image is loaded relative to the StandardInstall class, not this one.
		leftSide.setImage(SWTResourceManager.getImage(StandardInstall.class, "sidebanner.png"));
		FormData fd_leftSide = new FormData();
		fd_leftSide.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_leftSide.top = new FormAttachment(0, 5);
		// The left banner is fixed at 115 px wide, aligned with the button strip's left edge, and
		// runs down to 5 px above the buttons.
		fd_leftSide.right = new FormAttachment(buttonComposite, 115, SWT.LEFT);
		fd_leftSide.left = new FormAttachment(buttonComposite, 0, SWT.LEFT);
		leftSide.setLayoutData(fd_leftSide);
		leftSide.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite composite = new Composite(this, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -5);
		fd_composite.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_composite.top = new FormAttachment(leftSide, 0, SWT.TOP);
		fd_composite.left = new FormAttachment(leftSide, 5, SWT.RIGHT);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		progressBar = new ProgressBar(composite, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.right = new FormAttachment(100, -5);
		fd_progressBar.top = new FormAttachment(100, -24);
		fd_progressBar.bottom = new FormAttachment(100, -7);
		fd_progressBar.left = new FormAttachment(0, 5);
		progressBar.setLayoutData(fd_progressBar);
		
		fileLabel = new Label(composite, SWT.NONE);
		FormData fd_fileLabel = new FormData();
		fd_fileLabel.right = new FormAttachment(100, -5);
		fd_fileLabel.top = new FormAttachment(progressBar, -18, SWT.TOP);
		fd_fileLabel.bottom = new FormAttachment(progressBar, -5, SWT.TOP);
		fd_fileLabel.left = new FormAttachment(progressBar, 0, SWT.LEFT);
		fileLabel.setLayoutData(fd_fileLabel);
		
		Label unInstallProgressLabel = new Label(composite, SWT.NONE);
		FormData fd_unInstallProgressLabel = new FormData();
		fd_unInstallProgressLabel.right = new FormAttachment(100, -5);
		fd_unInstallProgressLabel.top = new FormAttachment(fileLabel, -18, SWT.TOP);
		fd_unInstallProgressLabel.bottom = new FormAttachment(fileLabel, -5, SWT.TOP);
		fd_unInstallProgressLabel.left = new FormAttachment(fileLabel, 0, SWT.LEFT);
		unInstallProgressLabel.setLayoutData(fd_unInstallProgressLabel);
		unInstallProgressLabel.setText("Uninstall Progress:");
		
		unInstallMsg = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		unInstallMsg.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		unInstallMsg.setText("You are uninstalling the Tabby Editor and all supporing files.\n\nPlease close the Eclipse IDE if it is running before clicking the Uninstall button.");
		FormData fd_unInstallMsg = new FormData();
		fd_unInstallMsg.bottom = new FormAttachment(unInstallProgressLabel, -5, SWT.TOP);
		fd_unInstallMsg.right = new FormAttachment(100, -5);
		fd_unInstallMsg.top = new FormAttachment(0, 5);
		fd_unInstallMsg.left = new FormAttachment(unInstallProgressLabel, 0, SWT.LEFT);
		unInstallMsg.setLayoutData(fd_unInstallMsg);

	}

	private void unInstallButton() {
		// The link file is removed only if it exists, and the result of delete is ignored; the
		// success check below looks only at the install folder.
		if (eclipseLnk != null) {
			File lnkFile = new File(eclipseLnk);
			if (lnkFile.exists())
				lnkFile.delete();
		}
		if (installDir != null) {
			File install = new File(installDir);
			// Deletes the files first, then their folders
			if (install.exists())
				try (var tree = Files.walk(install.toPath())) {
					// Files.walk lists each folder before its contents, so reverse path order puts
					// children first, for example /a/b/c.txt, then /a/b, then /a. Each folder is
					// therefore already emptied when its own delete runs. Failures of single
					// deletes are silent, and try-with-resources closes the walk stream.
					tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// && binds tighter than ||, so an error is reported when uninstall.dat named neither path,
		// or when the install folder still exists after the walk. If only the Eclipse: path was
		// set, the success message is shown.
		if (installDir == null && eclipseLnk == null || installDir != null && new File(installDir).exists()) {
			MessageBox mb = new MessageBox(getShell(), SWT.OK);
			mb.setMessage("Error: Did not delete Tabby Editor.\nSee Tabby Forum or email support@installer.example for support.");
			mb.open();
		} else {
			MessageBox mb = new MessageBox(getShell(), SWT.OK);
			mb.setMessage("Delete of Tabby Editor complete.");
			mb.open();
		}
		// The window closes whatever the outcome, which ends the event loop in main.
		close();
	}
	
	public String getPanelName() {
		return guiName;
	}

	public Composite getPanelComposite() {
		return this;
	}

	public boolean panelInit() {
		boolean havePath = false;
		// A relative name, so the file is looked up in the process's current working directory.
		File  unInstFile = new File("uninstall.dat");
		
		if (!unInstFile.exists()) {
			MessageBox mb = new MessageBox(getShell(), SWT.OK);
			mb.setMessage("No uninstall.dat file found.\nUninstall can not continue.");
			mb.open();
			close();
			return havePath;
		}
		
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(unInstFile));
			// Each line is matched by prefix, and the substring offsets equal the prefix lengths:
			// "Destination: " is 13 characters, "Eclipse: " 9 and "UninstallTitle: " 16. A
			// repeated prefix overwrites the earlier value, until all three values are set and the
			// loop stops.
			for(String line; (line = in.readLine()) != null; ) {
				if (line.startsWith("Destination: ")) {
					installDir = line.substring(13).trim();
				} else if (line.startsWith("Eclipse: ")) {
					eclipseLnk = line.substring(9).trim();
				} else if (line.startsWith("UninstallTitle: ")) {
					uninstallTitle = line.substring(16).trim();
				}
			
				if (installDir != null && eclipseLnk != null && uninstallTitle != null) {
					break;
				}
			}
			in.close();
			// Pauses the calling thread for 5 seconds after reading. During construction this is
			// the UI thread, so the window appears only after the delay.
			Thread.sleep(5000);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		return havePath;
	}
	
	/**
	 * Does nothing; main opens the shell and runs its event loop instead.
	 */
	public void openShell(Display display) {
	}
	
	/**
	 * Shell's own check throws an invalid-subclass SWT error for classes outside SWT, so without
	 * this override the constructor would fail.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
