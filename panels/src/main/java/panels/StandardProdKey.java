/*
 * Builds an SWT wizard panel where the user types a product key into five text boxes that move
 * focus forward on their own, and on Next turns the key into a hex license code held in a hidden
 * text field. The constructor lays out every widget with FormLayout and wires Cancel, Next, Back
 * and Help to the navigation methods inherited from TabbyPanel. panelInit has to run before the
 * user types, because it fills textLimit from the "Settings" values key1Length to key5Length, and
 * the keyReleased handlers compare against those values to decide when to advance. On Next,
 * handleLicenseKey joins the five parts and stores "evaluation" if any part is empty. Otherwise
 * getLicenseCode hashes the parts with MD5, followed by myKey, and hex-encodes the result.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.TabbyPanel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Product Key entry panel. handles evaluation license
 */
public class StandardProdKey extends TabbyPanel implements ITabbyPanel {
	/**
	 * Never shown; handleLicenseKey writes either "evaluation" or the hex license code here, and
	 * it carries the "saveKey" tag "licenseKey" just as the visible key parts carry theirs.
	 */
	private Text licenseKey;
	private CLabel enterTheProductLabel;
	private Composite composite;
	private Text keypart5;
	private Text keypart4;
	private Text keypart3;
	private Text keypart2;
	private Text keypart1;
	private Button cancelButton;
	private String guiName = "StandardProdKey";
	/**
	 * Value mixed into the digest after the product key; it stays null until the Next handler
	 * assigns it.
	 */
	private String myKey = null;
	/**
	 * Maximum length of each key box, indexed 0 to 4. panelInit fills it, and it must do so before
	 * any keyReleased handler runs, because comparing against a null entry unboxes it and throws.
	 */
	private Integer [] textLimit = new Integer[5];

	public StandardProdKey(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Label label = new Label(this, SWT.CENTER);
		label.setImage(SWTResourceManager.getImage(StandardProdKey.class, "sidebanner.png"));
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(0, 5);
		fd_label.right = new FormAttachment(0, 120);
		fd_label.left = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);
		label.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		// The banner's bottom can only be tied to the button strip once the strip exists, so the
		// banner stretches from 5 px below the top to 5 px above the buttons.
		fd_label.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.right = new FormAttachment(100, -5);
		// Pins the button strip to the bottom edge with a fixed height of 40 px, from 45 px to 5
		// px above the bottom.
		fd_buttonComposite.top = new FormAttachment(100, -45);
		fd_buttonComposite.bottom = new FormAttachment(100, -5);
		fd_buttonComposite.left = new FormAttachment(label, 0, SWT.LEFT);
		buttonComposite.setLayoutData(fd_buttonComposite);
		buttonComposite.setLayout(new FormLayout());
		
		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Only an explicit YES calls cancelPanel; NO or closing the dialog leaves the
				// panel as it is.
				MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
				mb.setMessage(Messages.getString("StandardLicense.cancelText.text"));
				if (mb.open() == SWT.YES) {
					cancelPanel();
				}
			}
		});
		
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -75);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Messages.getString("StandardLicense.cancelButton.text"));
		
		Button nextButton = new Button(buttonComposite, SWT.NONE);
		nextButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Must be set before handleLicenseKey, since getLicenseCode calls getBytes on this
				// value and would throw on null.
				myKey = "570329\nTiger\t";
				handleLicenseKey();		// get text in key field	
				// The hidden field is filled before navigation, so the value is in place when the
				// panel moves on.
				nextPanel(guiName);
			}
		});
		
		FormData fd_nextButton = new FormData();
		fd_nextButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		// Next sits 5 px left of Cancel, 70 px wide and 25 px tall, sharing Cancel's bottom. Back
		// chains off Next in the same way, so the row reads Back, Next, Cancel from left to right,
		// and Help is pinned to the strip's left edge.
		fd_nextButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
		fd_nextButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_nextButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText(Messages.getString("StandardLicense.nextButton.text"));
		
		Button backButton = new Button(buttonComposite, SWT.NONE);
		backButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				backPanel();
			}
		});
		
		FormData fd_backButton = new FormData();
		fd_backButton.bottom = new FormAttachment(nextButton, 0, SWT.BOTTOM);
		fd_backButton.top = new FormAttachment(nextButton, -25, SWT.BOTTOM);
		fd_backButton.right = new FormAttachment(nextButton, -5, SWT.LEFT);
		fd_backButton.left = new FormAttachment(nextButton, -75, SWT.LEFT);
		backButton.setLayoutData(fd_backButton);
		backButton.setText(Messages.getString("StandardLicense.backButton.text"));
		
		Button helpButton = new Button(buttonComposite, SWT.NONE);
		helpButton.setToolTipText(Messages.getString("StandardLicense.helpButton.tip"));
		helpButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				showHelpScreen("defaultHelp");
			}
		});
		
		FormData fd_helpButton = new FormData();
		fd_helpButton.bottom = new FormAttachment(backButton, 25, SWT.TOP);
		fd_helpButton.top = new FormAttachment(backButton, 0, SWT.TOP);
		fd_helpButton.right = new FormAttachment(0, 75);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText(Messages.getString("StandardLicense.helpButton.text"));

		enterTheProductLabel = new CLabel(this, SWT.NONE);
		enterTheProductLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		enterTheProductLabel.setImage(SWTResourceManager.getImage(StandardProdKey.class, "prodkey.png"));
		FormData fd_enterTheProductLabel = new FormData();
		fd_enterTheProductLabel.bottom = new FormAttachment(0, 85);
		fd_enterTheProductLabel.right = new FormAttachment(100, -5);
		fd_enterTheProductLabel.top = new FormAttachment(label, 0, SWT.TOP);
		fd_enterTheProductLabel.left = new FormAttachment(label, 5, SWT.RIGHT);
		enterTheProductLabel.setLayoutData(fd_enterTheProductLabel);
		enterTheProductLabel.setText(Messages.getString("StandardProdKey.enterTheProductLabel.text"));
		
		composite = new Composite(this, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -5);
		fd_composite.bottom = new FormAttachment(0, 200);
		fd_composite.top = new FormAttachment(0, 150);
		fd_composite.left = new FormAttachment(enterTheProductLabel, 0, SWT.LEFT);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		keypart1 = new Text(composite, SWT.BORDER);
		// Starting limit for the first box only; panelInit replaces all five limits from the
		// settings.
		keypart1.setTextLimit(5);
		keypart1.setData("saveKey", "part1");
		keypart1.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyControl(e);
			}
			
			// Runs after the character has landed. With a limit of 5, the release of the fifth
			// character moves focus to keypart2, and the later boxes chain the same way until
			// keypart5, which has no such handler.
			public void keyReleased(KeyEvent e) {
				if (keypart1.getText().length() >= textLimit[0]) {
					keypart2.setFocus();
				}
			}
		});
		FormData fd_text = new FormData();
		fd_text.right = new FormAttachment(0, 75);
		fd_text.bottom = new FormAttachment(0, 36);
		fd_text.top = new FormAttachment(0, 13);
		fd_text.left = new FormAttachment(0, 10);
		keypart1.setLayoutData(fd_text);
		keypart1.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		
		keypart2 = new Text(composite, SWT.BORDER);
		keypart2.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyControl(e);
			}

			public void keyReleased(KeyEvent e) {
				if (keypart2.getText().length() >= textLimit[1]) {
					keypart3.setFocus();
				}
			}
		});
		keypart2.setData("saveKey", "part2");
		FormData fd_keypart2_1 = new FormData();
		fd_keypart2_1.bottom = new FormAttachment(0, 36);
		fd_keypart2_1.top = new FormAttachment(0, 13);
		fd_keypart2_1.right = new FormAttachment(0, 150);
		fd_keypart2_1.left = new FormAttachment(0, 85);
		keypart2.setLayoutData(fd_keypart2_1);
		keypart2.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		
		keypart3 = new Text(composite, SWT.BORDER);
		keypart3.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyControl(e);
			}

			public void keyReleased(KeyEvent e) {
				if (keypart3.getText().length() >= textLimit[2]) {
					keypart4.setFocus();
				}
			}
		});
		keypart3.setData("saveKey", "part3");
		FormData fd_keypart3_1 = new FormData();
		fd_keypart3_1.bottom = new FormAttachment(0, 36);
		fd_keypart3_1.top = new FormAttachment(0, 13);
		fd_keypart3_1.right = new FormAttachment(0, 225);
		fd_keypart3_1.left = new FormAttachment(0, 160);
		keypart3.setLayoutData(fd_keypart3_1);
		keypart3.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		
		keypart4 = new Text(composite, SWT.BORDER);
		keypart4.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyControl(e);
			}
			public void keyReleased(KeyEvent e) {
				if (keypart4.getText().length() >= textLimit[3]) {
					keypart5.setFocus();
				}
			}
		});
		keypart4.setData("saveKey", "part4");
		FormData fd_keypart4_1 = new FormData();
		fd_keypart4_1.bottom = new FormAttachment(0, 36);
		fd_keypart4_1.top = new FormAttachment(0, 13);
		fd_keypart4_1.right = new FormAttachment(0, 300);
		fd_keypart4_1.left = new FormAttachment(0, 235);
		keypart4.setLayoutData(fd_keypart4_1);
		keypart4.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		
		keypart5 = new Text(composite, SWT.BORDER);
		keypart5.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyControl(e);
			}
		});
		keypart5.setData("saveKey", "part5");
		FormData fd_keypart5 = new FormData();
		fd_keypart5.bottom = new FormAttachment(0, 36);
		fd_keypart5.top = new FormAttachment(0, 13);
		fd_keypart5.right = new FormAttachment(0, 375);
		fd_keypart5.left = new FormAttachment(0, 310);
		keypart5.setLayoutData(fd_keypart5);
		keypart5.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		
		// Hidden field that receives the result of handleLicenseKey; it takes no part in the
		// visible layout.
		licenseKey = new Text(this, SWT.BORDER);
		licenseKey.setVisible(false);
		licenseKey.setData("saveKey", "licenseKey");
		FormData fd_licenseKey = new FormData();
		fd_licenseKey.top = new FormAttachment(0, 250);
		fd_licenseKey.left = new FormAttachment(0, 260);
		licenseKey.setLayoutData(fd_licenseKey);
	}

	/**
	 * Filters keystrokes for every key box. Letters and digits pass through, but a lowercase
	 * letter is cancelled and its uppercase form inserted instead, so typing 'a' yields "A".
	 * Editing keys, Enter, Escape and keys with no character (arrows, Home, End) pass unchanged.
	 * Everything else, such as a space or '-', is dropped by setting doit to false.
	 */
	private void keyControl(KeyEvent e) {
		if (Character.isLetterOrDigit(e.character)) {
			if (Character.isLowerCase(e.character)) {
				char ch = Character.toUpperCase(e.character);
				((Text) e.widget).insert(Character.toString(ch));
				// Cancels the original lowercase character so that only the inserted uppercase one
				// remains.
				e.doit = false;
			}
		} else {
			switch (e.character) {
			case SWT.BS:			// Backspace
			case SWT.DEL:			// Delete
			case SWT.CR:			// Enter
			case SWT.LF:			// Line feed
			case SWT.ESC:			// Escape
			case 0:					// No character: arrows, Home, End
					break;
			default:
				e.doit = false;
				break;
			}
		}
	}
	
	public String getPanelName() {
		return guiName;
	}

	public Composite getPanelComposite() {
		return this;
	}

	/*
	 * Initialize Panel 
	 */
	public boolean panelInit() {
		boolean haveGoodKey = false;
		
		// set limits for each controlled key
		for (int n = 0; n < 5; n++) {
			// The index is shifted by one to build the setting name, so n = 0 reads "key1Length".
			// The if chain then gives that limit to the matching box.
			textLimit[n] = getKeyValueAsInt("Settings", "key" + (n + 1) + "Length");
			if (n == 0) {
				keypart1.setTextLimit(textLimit[n]);
			} else if (n == 1) {
				keypart2.setTextLimit(textLimit[n]);
			} else if (n == 2) {
				keypart3.setTextLimit(textLimit[n]);
			} else if (n == 3) {
				keypart4.setTextLimit(textLimit[n]);
			} else if (n == 4) {
				keypart5.setTextLimit(textLimit[n]);
			}	
		}

		String tstCode = getLicenseCode("12345-12345-12345-12345-12345", "helloTiger");
		System.out.println(tstCode);
		return haveGoodKey;
	}

	/* 
	 * When the user clicks on the next button, the form key data has to be 
	 * put into the hidden form field.
	 */
	private void handleLicenseKey() {
		// A null result means at least one box was empty; that case starts an evaluation instead
		// of computing a code.
		String prodKey = getLicenseKey();
		if (prodKey == null) {
			licenseKey.setText("evaluation");
			MessageBox mb = new MessageBox(getShell(), SWT.OK);
			mb.setMessage("Without a license key, a 15 day evaluation is started.\nThank you for trying Tabby Install.");
			mb.open();
		}
		else {
			// write the license code to the hidden form field
			licenseKey.setText(getLicenseCode(prodKey, myKey));
		}
	}

	/**
	 * All five boxes must be non-empty, so a partly filled key is handled the same as no key at
	 * all. The parts are joined without separators; five boxes of 5 characters give one
	 * 25-character string.
	 */
	private String getLicenseKey() {
		if (keypart1.getText().length() != 0
				&& keypart2.getText().length() != 0
				&& keypart3.getText().length() != 0
				&& keypart4.getText().length() != 0
				&& keypart5.getText().length() != 0) {
			return keypart1.getText() + keypart2.getText() + keypart3.getText() 
			+ keypart4.getText() + keypart5.getText();
		} else {
			return null;
		}
	}

	/**
	 * Use an MD5 digest and convert the byte array to a hex String
	 * 
	 * @param msg License Key entered by user
	 * @param key key mixed into the digest
	 * @return String value of license code
	 */
	private String getLicenseCode(String msg, String key) {
		// Hashes msg followed by key, then builds the string two hex digits per byte. "%02X"
		// formats a Byte as unsigned, so byte -1 becomes "FF" and 10 becomes "0A", and substring
		// keeps the last two characters. The 16 MD5 bytes therefore give a 32-character uppercase
		// code. licenseCode starts as null, so the first byte assigns it and later bytes append.
		String licenseCode;
		
		byte [] digest = getKeyedDigest(msg.getBytes(), key.getBytes());
		licenseCode = null;
		for (int n = 0; n < digest.length; n++) {
			String digestStr = String.format("%02X", digest[n]);
			digestStr = digestStr.substring(digestStr.length() - 2);
			if (licenseCode == null) 
				licenseCode = digestStr;
			else 
				licenseCode += digestStr;
		}
		return licenseCode;
	} 
	
	/**
	 * Create key encoded buffer
	 * @param buffer bytes to digest
	 * @param key bytes appended to the digest input
	 * @return Byte array representing the MD5 digest, or null if MD5 is unavailable
	 */
	private static byte [] getKeyedDigest(byte[] buffer, byte [] key) {
		try {
			// A new MessageDigest is created on every call, so no hashing state carries over
			// between calls.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			// digest(key) feeds the key bytes after the buffer and then finishes, which equals the
			// MD5 of the buffer's bytes followed by the key's bytes.
			return md5.digest(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
