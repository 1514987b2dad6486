/*
 * Lays out a closing wizard panel and fills it with HTML on demand. The panel has a white image
 * banner on the left, an embedded browser filling the rest, and a bottom strip holding a finish
 * button and a help button. The constructor only builds and attaches widgets. Content arrives when
 * panelInit runs: it reads the Settings/infoJarFile key and, if it is set, shows the string
 * returned by getInfoFile in the browser. Both buttons hand off to inherited methods on mouse
 * release.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.TabbyPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Serves as both the panel and its own root composite, which is why getPanelComposite returns
 * this.
 */
@SuppressWarnings("unused")
public class StandardPostInstall extends TabbyPanel implements ITabbyPanel {
	private Browser thankYouBrowser;
	private CLabel leftSide;
	private Button finishButton;
	private Composite buttonComposite;

	private String guiName="StandardPostInstall";
	
	public StandardPostInstall(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		buttonComposite = new Composite(this, SWT.NONE);
		FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.right = new FormAttachment(100, -5);
		// The button strip spans the full width minus 5-pixel margins and is 38 pixels tall,
		// running from 43 to 5 pixels above the bottom edge.
		fd_buttonComposite.top = new FormAttachment(100, -43);
		fd_buttonComposite.bottom = new FormAttachment(100, -5);
		fd_buttonComposite.left = new FormAttachment(0, 5);
		buttonComposite.setLayoutData(fd_buttonComposite);
		buttonComposite.setLayout(new FormLayout());

		finishButton = new Button(buttonComposite, SWT.NONE);
		// Reacts to mouse release rather than to a selection event, so activating the button from
		// the keyboard does not reach this handler.
		finishButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				finishButton();
			}
		});
		FormData fd_finishButton = new FormData();
		fd_finishButton.left = new FormAttachment(100, -75);
		fd_finishButton.right = new FormAttachment(100, -5);
		finishButton.setLayoutData(fd_finishButton);
		finishButton.setText(Messages.getString("StandardPostInstall.finishButton.text")); //$NON-NLS-1$

		Button helpButton = new Button(buttonComposite, SWT.NONE);
		// These vertical attachments are set only here because they refer to helpButton, which
		// does not exist until the line above. Setting them after setLayoutData still works
		// because the layout reads the same FormData object. With help at 8 to 33, the
		// 70-pixel-wide finish button also spans 8 to 33.
		fd_finishButton.top = new FormAttachment(helpButton, -25, SWT.BOTTOM);
		fd_finishButton.bottom = new FormAttachment(helpButton, 0, SWT.BOTTOM);
		helpButton.setToolTipText(Messages.getString("StandardLicense.helpButton.tip")); //$NON-NLS-1$
		helpButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				showHelpScreen("finishScreen"); //$NON-NLS-1$
			}
		});
		FormData fd_helpButton = new FormData();
		fd_helpButton.bottom = new FormAttachment(0, 33);
		fd_helpButton.top = new FormAttachment(0, 8);
		fd_helpButton.right = new FormAttachment(0, 75);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText(Messages.getString("StandardLicense.helpButton.text")); //$NON-NLS-1$

		leftSide = new CLabel(this, SWT.CENTER);
		leftSide.setImage(SWTResourceManager.getImage(StandardPostInstall.class, "sidebanner.png")); //$NON-NLS-1$
		FormData fd_leftSide = new FormData();
		fd_leftSide.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_leftSide.top = new FormAttachment(0, 5);
		// The banner column is 115 pixels wide, measured from the strip's left edge, and stops 5
		// pixels above the strip.
		fd_leftSide.right = new FormAttachment(buttonComposite, 115, SWT.LEFT);
		fd_leftSide.left = new FormAttachment(buttonComposite, 0, SWT.LEFT);
		leftSide.setLayoutData(fd_leftSide);
		leftSide.setBackground(SWTResourceManager.getColor(255, 255, 255));

		Composite composite = new Composite(this, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -5);
		fd_composite.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_composite.top = new FormAttachment(leftSide, 0, SWT.TOP);
		// The content area starts 5 pixels right of the banner and reaches to 5 pixels from the
		// right edge, so it absorbs all horizontal resizing.
		fd_composite.left = new FormAttachment(leftSide, 5, SWT.RIGHT);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		thankYouBrowser = new Browser(composite, SWT.NONE);
		FormData fd_thankYouBrowser = new FormData();
		fd_thankYouBrowser.right = new FormAttachment(100, 0);
		fd_thankYouBrowser.bottom = new FormAttachment(100, 0);
		fd_thankYouBrowser.left = new FormAttachment(0, 0);
		fd_thankYouBrowser.top = new FormAttachment(0, 0);
		thankYouBrowser.setLayoutData(fd_thankYouBrowser);
		//End GUI
	}

	public String getPanelName() {
		return guiName;
	}

	public Composite getPanelComposite() {
		return this;
	}

	/**
	 * Always returns false; its only effect is loading the browser content.
	 */
	public boolean panelInit() {
		boolean flag = false;
		
		//If there is no info jar file, there is no file to read, so just leave the Browser blank.
		String infoJarName = getDevKeyValueAsString("Settings", "infoJarFile");
		if (infoJarName!=null) {
			// The result is handed to the browser as HTML source, not as a URL to load.
			String html = getInfoFile(infoJarName, "Thanks", "thankyou");
			thankYouBrowser.setText(html);
		}
		return flag;
	}
}
