package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The installer window: its panels in wizard order, one shown at a time.
 */
public class StandardInstall extends Shell implements ITabbyShell {

	/**
	 * Launch the installer.
	 * @param args the installer's folder; the working folder when none is given
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			StandardInstall shell = new StandardInstall(display, args.length > 0 ? args[0] : ".");
			shell.openShell(display);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell with its panels and start the first one.
	 * @param display
	 * @param installerFolder the folder of the installer's settings, package list and jars
	 */
	public StandardInstall(Display display, String installerFolder) {
		super(display, SWT.SHELL_TRIM);
		setData("installerFolder", installerFolder);
		setImage(SWTResourceManager.getImage(StandardInstall.class, "tabby.png"));
		setText("Install");
		setSize(640, 460);
		StackLayout layout = new StackLayout();
		setLayout(layout);
		StandardLocation first = new StandardLocation(this, SWT.NONE);
		new StandardPackages(this, SWT.NONE);
		new StandardProdKey(this, SWT.NONE);
		new StandardPreInstall(this, SWT.NONE);
		new StandardPostInstall(this, SWT.NONE);
		layout.topControl = first;
		first.panelInit();
	}

	/**
	 * Runs until Finish or Cancel ends the installer.
	 */
	public void openShell(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
