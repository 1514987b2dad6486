/*
 * Builds the install-location step of a wizard as an SWT composite. It holds a side banner, a text
 * field for the target directory with a Browse button that opens a directory chooser, captions and
 * value labels for needed and available space, and a strip of Help, Back, Next and Cancel buttons.
 * Each control is placed by FormData, and several attachments refer to sibling controls, so those
 * controls must be created before the attachments naming them are assigned. Navigation goes
 * through inherited TabbyPanel methods: Next passes the panel's name, Back takes no argument, and
 * Cancel first asks for Yes/No confirmation. panelInit seeds the directory field from the Settings
 * value defaultPath.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.TabbyPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class StandardLocation extends TabbyPanel implements ITabbyPanel {
	/**
	 * Right-aligned, blue value label beside the available-space caption; the constructor gives it
	 * colour and position but no text.
	 */
	private Label spaceAvailableLabel;
	/**
	 * Right-aligned, magenta value label beside the needed-space caption; no text is set in this
	 * class.
	 */
	private Label spaceNeededLabel;
	/**
	 * Target directory, filled by panelInit from defaultPath, by the Browse dialog, or by typing.
	 */
	private Text installPath;
	/**
	 * Kept as a field because getCompositeBackground and setCompositeBackground act on it.
	 */
	private Composite buttonComposite;
	private Button nextButton;
	private Button cancelButton;
	private CLabel bannerLabel;
	
	/**
	 * Returned by getPanelName and handed to nextPanel when Next is released.
	 */
	private String guiName="StandardLocation";

	public String getPanelName() {
		return guiName;
	}

	public Composite getPanelComposite() {
		// The panel itself is returned; this compiles because TabbyPanel is a Composite subclass.
		return this;
	}

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public StandardLocation(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		bannerLabel = new CLabel(this, SWT.CENTER);
		bannerLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		bannerLabel.setImage(SWTResourceManager.getImage(StandardLocation.class, "sidebanner.png"));
		FormData fd_bannerLabel = new FormData();
		// The banner spans x 5 to 120, a 115 px column; its bottom edge is assigned once
		// buttonComposite exists.
		fd_bannerLabel.right = new FormAttachment(0, 120);
		fd_bannerLabel.top = new FormAttachment(0, 5);
		fd_bannerLabel.left = new FormAttachment(0, 5);
		bannerLabel.setLayoutData(fd_bannerLabel);

		buttonComposite = new Composite(this, SWT.NONE);
		// Set here rather than with the other banner edges because it refers to buttonComposite,
		// created on the line above; the banner ends 5 px above the button strip.
		fd_bannerLabel.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		final FormData fd_buttonComposite = new FormData();
		// A 35 px strip, from 40 px to 5 px above the panel's bottom edge, with its left edge
		// aligned to the banner at x 5.
		fd_buttonComposite.top = new FormAttachment(100, -40);
		fd_buttonComposite.right = new FormAttachment(100, -5);
		fd_buttonComposite.bottom = new FormAttachment(100, -5);
		fd_buttonComposite.left = new FormAttachment(bannerLabel, 0, SWT.LEFT);
		buttonComposite.setLayoutData(fd_buttonComposite);
		buttonComposite.setLayout(new FormLayout());

		cancelButton = new Button(buttonComposite, SWT.NONE);
		// Runs on mouse release; cancelPanel is called only when the answer is Yes, and a No
		// leaves the panel as it is. The message and button keys carry the StandardLicense prefix.
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				MessageBox mb=new MessageBox(getShell(),SWT.YES|SWT.NO);
				mb.setMessage(Messages.getString("StandardLicense.cancelText.text"));
				if (mb.open() == SWT.YES) {
					cancelPanel();
				}
			}
		});
		final FormData fd_cancelButton = new FormData();
		// Cancel is 70 px wide and 25 px tall, pinned 5 px from the strip's right and bottom
		// edges.
		fd_cancelButton.left = new FormAttachment(100, -75);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Messages.getString("StandardLicense.cancelButton.text"));

		nextButton = new Button(buttonComposite, SWT.NONE);
		nextButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				nextPanel(guiName);
			}
		});
		final FormData fd_nextButton = new FormData();
		// Next sits left of Cancel with a 5 px gap: its right edge is 5 px before Cancel's left
		// edge, it is 70 px wide, and it is top-aligned and 25 px tall.
		fd_nextButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		fd_nextButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_nextButton.bottom = new FormAttachment(cancelButton, 25, SWT.TOP);
		fd_nextButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText(Messages.getString("StandardLicense.nextButton.text"));

		final Button backButton = new Button(buttonComposite, SWT.NONE);
		backButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				backPanel();
			}
		});
		final FormData fd_backButton = new FormData();
		// Back repeats the pattern left of Next, bottom-aligned with it. For a 500 px strip this
		// gives Cancel at 425–495, Next at 350–420 and Back at 275–345.
		fd_backButton.top = new FormAttachment(nextButton, -25, SWT.BOTTOM);
		fd_backButton.bottom = new FormAttachment(nextButton, 0, SWT.BOTTOM);
		fd_backButton.left = new FormAttachment(nextButton, -75, SWT.LEFT);
		fd_backButton.right = new FormAttachment(nextButton, -5, SWT.LEFT);
		backButton.setLayoutData(fd_backButton);
		backButton.setText(Messages.getString("StandardLicense.backButton.text"));

		final Button helpButton = new Button(buttonComposite, SWT.NONE);
		helpButton.setToolTipText(Messages.getString("StandardLicense.helpButton.tip"));
		helpButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Requests the help key locScreen, where StandardPackages uses defaultHelp.
				showHelpScreen("locScreen");
			}
		});
		final FormData fd_helpButton = new FormData();
		// Help is pinned by fixed offsets from the strip's top-left corner, x 5 to 75 and y 8 to
		// 33, and does not depend on the other buttons.
		fd_helpButton.bottom = new FormAttachment(0, 33);
		fd_helpButton.top = new FormAttachment(0, 8);
		fd_helpButton.right = new FormAttachment(0, 75);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText(Messages.getString("StandardLicense.helpButton.text"));

		final Composite pathComposite = new Composite(this, SWT.NONE);
		final FormData fd_pathComposite = new FormData();
		// The path area fills the space right of the banner. It runs from 5 px past the banner's
		// right edge to the strip's right edge, and from the banner's top to 5 px above the strip.
		fd_pathComposite.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_pathComposite.right = new FormAttachment(buttonComposite, 0, SWT.RIGHT);
		fd_pathComposite.top = new FormAttachment(bannerLabel, 0, SWT.TOP);
		fd_pathComposite.left = new FormAttachment(bannerLabel, 5, SWT.RIGHT);
		pathComposite.setLayoutData(fd_pathComposite);
		pathComposite.setLayout(new FormLayout());

		final CLabel pleaseSelectTheLabel = new CLabel(pathComposite, SWT.NONE);
		pleaseSelectTheLabel.setImage(SWTResourceManager.getImage(StandardLocation.class, "compicon.png"));
		final FormData fd_pleaseSelectTheLabel = new FormData();
		// Icon header, 65 px tall, spanning the path area less 5 px margins; installPath and the
		// destination caption take their left and right edges from it.
		fd_pleaseSelectTheLabel.bottom = new FormAttachment(0, 70);
		fd_pleaseSelectTheLabel.right = new FormAttachment(100, -5);
		fd_pleaseSelectTheLabel.top = new FormAttachment(0, 5);
		fd_pleaseSelectTheLabel.left = new FormAttachment(0, 5);
		pleaseSelectTheLabel.setLayoutData(fd_pleaseSelectTheLabel);
		pleaseSelectTheLabel.setText(Messages.getString("StandardLocation.pleaseSelectTheLabel.text"));

		installPath = new Text(pathComposite, SWT.BORDER);
		installPath.setToolTipText("Enter Tabby's Install directory");
		// Tags the field with a saveKey data value; nothing in this class reads it.
		installPath.setData("saveKey", "installPath");
		installPath.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_installPath = new FormData();
		fd_installPath.right = new FormAttachment(pleaseSelectTheLabel, 0, SWT.RIGHT);
		// The field is fixed at y 115; the caption above it runs from y 90 down to 5 px above the
		// field's top.
		fd_installPath.top = new FormAttachment(0, 115);
		fd_installPath.left = new FormAttachment(pleaseSelectTheLabel, 0, SWT.LEFT);
		installPath.setLayoutData(fd_installPath);

		final Label destenationDirectoryLabel = new Label(pathComposite, SWT.NONE);
		destenationDirectoryLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_destenationDirectoryLabel = new FormData();
		fd_destenationDirectoryLabel.top = new FormAttachment(0, 90);
		fd_destenationDirectoryLabel.bottom = new FormAttachment(installPath, -5, SWT.TOP);
		// The caption's right edge is a fixed 376 px from the field's left edge, so it does not
		// follow the field's width.
		fd_destenationDirectoryLabel.right = new FormAttachment(installPath, 376, SWT.LEFT);
		fd_destenationDirectoryLabel.left = new FormAttachment(installPath, 0, SWT.LEFT);
		destenationDirectoryLabel.setLayoutData(fd_destenationDirectoryLabel);
		destenationDirectoryLabel.setText(Messages.getString("StandardLocation.destenationDirectoryLabel.text"));

		final Button browseButton = new Button(pathComposite, SWT.NONE);
		browseButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());

//				 Set the initial filter path
				dlg.setFilterPath(installPath.getText());

//				 Change the title bar text
			    dlg.setText("Tabby Directory Dialog");
			    
//				 Customizable message displayed in the dialog
			    dlg.setMessage("Select a directory");	
			    
//				 Calling open() will open and run the dialog. It will return the selected directory, or null if user cancels
			    String dir = dlg.open();
			    // open returns null when the dialog is cancelled, and the field then keeps its
			    // current text.
			    if(dir != null) {
			    	installPath.setText(dir);
			    }
			    	    
			}
		});
		final FormData fd_browseButton = new FormData();
		// Browse is right-aligned with the field and sits 5 px below it. The field ends 5 px from
		// the area's right edge and Browse starts 80 px from it, so Browse is 75 px wide.
		fd_browseButton.left = new FormAttachment(100, -80);
		fd_browseButton.right = new FormAttachment(installPath, 0, SWT.RIGHT);
		fd_browseButton.top = new FormAttachment(installPath, 5, SWT.BOTTOM);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText(Messages.getString("StandardLocation.browseButton.text"));

		final Label driveSpaceAvailableLabel = new Label(pathComposite, SWT.NONE);
		driveSpaceAvailableLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_driveSpaceAvailableLabel = new FormData();
		// The captions stack at the bottom of the path area: the available-space caption fills the
		// 17 px above a 5 px margin and stops 120 px short of the right edge. The needed-space
		// caption is equally tall and sits 5 px above it.
		fd_driveSpaceAvailableLabel.right = new FormAttachment(100, -120);
		fd_driveSpaceAvailableLabel.top = new FormAttachment(100, -22);
		fd_driveSpaceAvailableLabel.bottom = new FormAttachment(100, -5);
		fd_driveSpaceAvailableLabel.left = new FormAttachment(installPath, 0, SWT.LEFT);
		driveSpaceAvailableLabel.setLayoutData(fd_driveSpaceAvailableLabel);
		driveSpaceAvailableLabel.setText(Messages.getString("StandardLocation.driveSpaceAvailableLabel.text"));

		final Label requiredSpaceNeededLabel = new Label(pathComposite, SWT.NONE);
		requiredSpaceNeededLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_requiredSpaceNeededLabel = new FormData();
		fd_requiredSpaceNeededLabel.right = new FormAttachment(driveSpaceAvailableLabel, 0, SWT.RIGHT);
		fd_requiredSpaceNeededLabel.top = new FormAttachment(driveSpaceAvailableLabel, -22, SWT.TOP);
		fd_requiredSpaceNeededLabel.bottom = new FormAttachment(driveSpaceAvailableLabel, -5, SWT.TOP);
		fd_requiredSpaceNeededLabel.left = new FormAttachment(driveSpaceAvailableLabel, 0, SWT.LEFT);
		requiredSpaceNeededLabel.setLayoutData(fd_requiredSpaceNeededLabel);
		requiredSpaceNeededLabel.setText(Messages.getString("StandardLocation.requiredSpaceNeededLabel.text"));

		spaceNeededLabel = new Label(pathComposite, SWT.RIGHT);
		spaceNeededLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
		spaceNeededLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_spaceNeededLabel = new FormData();
		fd_spaceNeededLabel.right = new FormAttachment(browseButton, 0, SWT.RIGHT);
		fd_spaceNeededLabel.top = new FormAttachment(requiredSpaceNeededLabel, 0, SWT.TOP);
		// The value starts 5 px right of its caption and ends at Browse's right edge; SWT.RIGHT
		// aligns its text to that edge.
		fd_spaceNeededLabel.left = new FormAttachment(requiredSpaceNeededLabel, 5, SWT.RIGHT);
		spaceNeededLabel.setLayoutData(fd_spaceNeededLabel);

		spaceAvailableLabel = new Label(pathComposite, SWT.RIGHT);
		spaceAvailableLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		spaceAvailableLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		final FormData fd_spaceAvailableLabel = new FormData();
		fd_spaceAvailableLabel.right = new FormAttachment(spaceNeededLabel, 0, SWT.RIGHT);
		// Placed 5 px below the needed-space value; its height comes from the label's preferred
		// size.
		fd_spaceAvailableLabel.top = new FormAttachment(spaceNeededLabel, 5, SWT.BOTTOM);
		fd_spaceAvailableLabel.left = new FormAttachment(driveSpaceAvailableLabel, 5, SWT.RIGHT);
		spaceAvailableLabel.setLayoutData(fd_spaceAvailableLabel);

	}

	public boolean panelInit() {
		boolean flag=false;
		// A non-null value replaces the field's text, and a null leaves the text unchanged; the
		// method returns false on every path.
		String defaultPath=getKeyValueAsString("Settings", "defaultPath", true);
		if (defaultPath != null) {
			installPath.setText(defaultPath);
		}
		return flag;
	}
	
	/**
	 * @return the cancelButton
	 */
	public Button getCancelButton() {
		return cancelButton;
	}
	/**
	 * @return the nextButton
	 */
	public Button getNextButton() {
		return nextButton;
	}

	/**
	 * @return the compositeBackground
	 */
	public Color getCompositeBackground() {
		// Both colour accessors act on the button strip only, not on the panel or the path area.
		return buttonComposite.getBackground();
	}

	/**
	 * @param compositeBackground the compositeBackground to set
	 */
	public void setCompositeBackground(Color compositeBackground) {
		buttonComposite.setBackground(compositeBackground);
	}

	/**
	 * @return the bannerImage
	 */
	public Image getBannerImage() {
		return bannerLabel.getImage();
	}

	/**
	 * @param bannerImage the bannerImage to set
	 */
	public void setBannerImage(Image bannerImage) {
		// Replaces the sidebanner.png image loaded in the constructor.
		bannerLabel.setImage(bannerImage);
	}

}
