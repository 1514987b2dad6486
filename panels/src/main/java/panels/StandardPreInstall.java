/*
 * Builds a confirmation panel listing what will be installed, with sizes in kB. It has a side
 * banner, a two-column name/size table, and back, install, cancel and help buttons along the
 * bottom. panelInit fills the table from the panel data entries packageTable and iconTable,
 * looking each package up with getPackageInfo, and ends with a total row. A resize listener on the
 * table's container keeps the table filling it. That listener gives one sixth of the usable width
 * to the size column and the rest to the name column. Cancel asks for confirmation before calling
 * cancelPanel.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.PackageInfo;
import com.tabby.TabbyPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Serves as both the panel and its root composite. The columns are fields so the resize listener
 * can re-width them.
 */
@SuppressWarnings("unused")
public class StandardPreInstall extends TabbyPanel implements ITabbyPanel {
	private Composite toBeComp;
	private TableColumn sizeTableColumn;
	private TableColumn nameTableColumn;
	private Table toBeInstalledTable;
	private CLabel leftSide;
	private Button installButton;
	private Button cancelButton;
	private Composite buttonComposite;

	private String guiName="StandardPreInstall";
	
	/**
	 * Pixel padding for the MeasureItem listener: TEXT_MARGIN on each side of a cell's text, and
	 * HEIGHT_MARGIN added once to the text height.
	 */
	final int TEXT_MARGIN = 2;
	final int HEIGHT_MARGIN = 5;

	public StandardPreInstall(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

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
			    // Only a YES answer calls cancelPanel; any other result leaves the panel open.
			    MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
			    mb.setMessage(Messages.getString("StandardLicense.cancelText.text")); //$NON-NLS-1$
			    if (mb.open()==SWT.YES)
			    	cancelPanel();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel is 70 pixels wide and 25 tall at the strip's right end. Install and back each
		// copy that size and sit 5 pixels left of the previous button, giving the right-to-left
		// order cancel, install, back.
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -75);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Messages.getString("StandardLicense.cancelButton.text")); //$NON-NLS-1$

		installButton = new Button(buttonComposite, SWT.NONE);
		installButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				preInstallButton();
			}
		});
		FormData fd_installButton = new FormData();
		fd_installButton.bottom = new FormAttachment(cancelButton, 25, SWT.TOP);
		fd_installButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_installButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_installButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		installButton.setLayoutData(fd_installButton);
		installButton.setText(Messages.getString("StandardPreInstall.installButton.text")); //$NON-NLS-1$

		Button helpButton = new Button(buttonComposite, SWT.NONE);
		helpButton.setToolTipText(Messages.getString("StandardLicense.helpButton.tip")); //$NON-NLS-1$
		helpButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				showHelpScreen("licenseScreen"); //$NON-NLS-1$
			}
		});
		FormData fd_helpButton = new FormData();
		fd_helpButton.bottom = new FormAttachment(0, 33);
		fd_helpButton.top = new FormAttachment(0, 8);
		fd_helpButton.right = new FormAttachment(0, 75);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText(Messages.getString("StandardLicense.helpButton.text")); //$NON-NLS-1$

		Button backButton = new Button(buttonComposite, SWT.NONE);
		backButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				backPanel();
			}
		});
		FormData fd_backButton = new FormData();
		fd_backButton.bottom = new FormAttachment(installButton, 25, SWT.TOP);
		fd_backButton.top = new FormAttachment(installButton, 0, SWT.TOP);
		fd_backButton.right = new FormAttachment(installButton, -5, SWT.LEFT);
		fd_backButton.left = new FormAttachment(installButton, -75, SWT.LEFT);
		backButton.setLayoutData(fd_backButton);
		backButton.setText(Messages.getString("StandardLicense.backButton.text")); //$NON-NLS-1$

		leftSide = new CLabel(this, SWT.CENTER);
		leftSide.setImage(SWTResourceManager.getImage(StandardPreInstall.class, "sidebanner.png")); //$NON-NLS-1$
		FormData fd_leftSide = new FormData();
		fd_leftSide.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_leftSide.top = new FormAttachment(0, 5);
		fd_leftSide.right = new FormAttachment(buttonComposite, 115, SWT.LEFT);
		fd_leftSide.left = new FormAttachment(buttonComposite, 0, SWT.LEFT);
		leftSide.setLayoutData(fd_leftSide);
		leftSide.setBackground(SWTResourceManager.getColor(255, 255, 255));

		toBeComp = new Composite(this, SWT.NONE);
		FormData fd_toBeComp = new FormData();
		fd_toBeComp.right = new FormAttachment(100, -5);
		fd_toBeComp.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_toBeComp.top = new FormAttachment(leftSide, 0, SWT.TOP);
		fd_toBeComp.left = new FormAttachment(leftSide, 5, SWT.RIGHT);
		toBeComp.setLayoutData(fd_toBeComp);
		toBeComp.setLayout(new FormLayout());
		
		toBeInstalledTable = new Table(toBeComp, SWT.BORDER | SWT.HIDE_SELECTION);
		toBeInstalledTable.setLinesVisible(true);
		toBeInstalledTable.setHeaderVisible(true);
		FormData fd_toBeInstalledTable = new FormData();
		fd_toBeInstalledTable.bottom = new FormAttachment(100, -5);
		fd_toBeInstalledTable.right = new FormAttachment(100, -5);
		fd_toBeInstalledTable.top = new FormAttachment(0, 5);
		fd_toBeInstalledTable.left = new FormAttachment(0, 5);
		toBeInstalledTable.setLayoutData(fd_toBeInstalledTable);
		
		nameTableColumn = new TableColumn(toBeInstalledTable, SWT.NONE);
		// Both columns start at 100 pixels and are re-sized by the listener below once the
		// container has a real size.
		nameTableColumn.setWidth(100);
		nameTableColumn.setText("Package Name"); //$NON-NLS-1$
		
		// SWT.RIGHT right-aligns the size figures in the second column.
		sizeTableColumn = new TableColumn(toBeInstalledTable, SWT.RIGHT);
		sizeTableColumn.setWidth(100);
		sizeTableColumn.setText("Size (kB)"); //$NON-NLS-1$

		toBeComp.addControlListener(new ControlAdapter() {
		    public void controlResized(ControlEvent e) {
		      Rectangle area = toBeComp.getClientArea();
		      Point size = toBeInstalledTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		      ScrollBar vBar = toBeInstalledTable.getVerticalBar();
		      Rectangle tblSize = toBeInstalledTable.computeTrim(0, 0, 0, 0);
		      // Usable column width is the client width minus the table trim and minus the
		      // vertical scrollbar width. The scrollbar width is subtracted again when the
		      // preferred height exceeds the area height plus the header height. For example, with
		      // a 400-pixel client width, 4 pixels of trim and a 16-pixel bar, width is 380, or
		      // 364 when the content overflows.
		      int width = area.width - tblSize.width - vBar.getSize().x;
		      if (size.y > area.height + toBeInstalledTable.getHeaderHeight()) {
		          // Subtract the scrollbar width from the total column width
		          // if a vertical scrollbar will be required
		          Point vBarSize = vBar.getSize();
		          width -= vBarSize.x;
		      }
		      Point oldSize = toBeInstalledTable.getSize();
		      // Comparing the table's current width with the new client width picks the order, so
		      // the columns never reach past the table's edge mid-resize.
		      if (oldSize.x > area.width) {
		          // table is getting smaller so make the columns
		          // smaller first and then resize the table to
		          // match the client area width
		          sizeTableColumn.setWidth(width/6);
		          nameTableColumn.setWidth(width - (width/6));
		          toBeInstalledTable.setSize(area.width, area.height);
		      } else {
		          // table is getting bigger so make the table
		          // bigger first and then make the columns wider
		          // to match the client area width
		          toBeInstalledTable.setSize(area.width, area.height);
		          sizeTableColumn.setWidth(width/6);
		          nameTableColumn.setWidth(width - (width/6));
		      }
		    }
		});
		//End GUI
	}

	public String getPanelName() {
		return guiName;
	}
	
	public Composite getPanelComposite() {
		return this;
	}

	/**
	 * Rebuilds the table from panel data on each call and always returns false.
	 */
	public boolean panelInit() {
		boolean flag = false;
		long tSize = 0;
		
		// Each cell is measured as its text width plus 2 pixels per side, and each row is made at
		// least 5 pixels taller than the text. For example, text 60 wide and 14 high gives width
		// 64 and height at least 19. A new listener is added on every call.
		toBeInstalledTable.addListener(SWT.MeasureItem, new Listener() {
		    public void handleEvent(Event event) {
		      TableItem item = (TableItem)event.item;
		      String text = item.getText(event.index);
		      Point size = event.gc.textExtent(text);
		      event.width = size.x + 2 * TEXT_MARGIN;
		      event.height = Math.max(event.height, size.y + HEIGHT_MARGIN);
		    }
		  });
		
		//gets the packages
		toBeInstalledTable.removeAll();
		// packageTable must hold a comma-separated String, since unlike iconTable it is not
		// checked for null. Duplicate names give duplicate rows, and an empty string yields a
		// single row with a blank name.
		String list = (String)getPanelData("packageTable"); //$NON-NLS-1$
		String names[] = list.split(","); //$NON-NLS-1$
		// Heading rows fill only column 0, leaving the size cell empty.
		TableItem row = new TableItem(toBeInstalledTable, SWT.NONE);
		row.setText(0,"The following packages will be installed:"); //$NON-NLS-1$ 
		row.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD)); //$NON-NLS-1$
		
		for (int i=0; i<names.length; i++) {
			PackageInfo info = getPackageInfo(names[i]);
			row = new TableItem(toBeInstalledTable, SWT.NONE);
			row.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
			// Packages unknown to getPackageInfo still get a row, but with no size and nothing
			// added to the total. Column 1 shows the info's size string, while the total adds its
			// separate kbSize number.
			if (info!=null) {
				row.setText(0, "    " + names[i]); //$NON-NLS-1$
				row.setText(1,info.size);
				tSize += info.kbSize;
			} else {
				row.setText(0, "    " + names[i] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		//gets the icons
		list = (String)getPanelData("iconTable"); //$NON-NLS-1$
		// The icon section is optional. When present, each icon counts as a fixed 4 kB in both its
		// row and the total.
		if (list!=null) {
			names = list.split(","); //$NON-NLS-1$ 
			row = new TableItem(toBeInstalledTable, SWT.NONE);
			row.setText(0, "The following icons will be installed:"); //$NON-NLS-1$
			row.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD)); //$NON-NLS-1$
			for (int i=0; i<names.length; i++) {
				row = new TableItem(toBeInstalledTable, SWT.NONE);
				row.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
				row.setText(0, "    "+names[i]); //$NON-NLS-1$ 
				row.setText(1, "4"); //$NON-NLS-1$ 
				tSize+=4;
			}
		}
		
		// The total is the sum of known package kbSize values plus 4 per icon. For example,
		// packages of 120 and 30 kB with two icons give 158.
		row = new TableItem(toBeInstalledTable, SWT.NONE);
		row.setText(0, "Total"); //$NON-NLS-1$
		row.setText(1, tSize + ""); //$NON-NLS-1$
		row.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
		
		return flag;
	}
}
