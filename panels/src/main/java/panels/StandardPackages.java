/*
 * Builds the package-selection step of a wizard. It shows a checkable package table, a Browser
 * that displays the HTML description of the row last pressed, a side banner, and the same Help,
 * Back, Next and Cancel strip as StandardLocation. panelInit rebuilds the table from the package
 * sections read through TabbyPanel and stores each section's name, desc value and check state on
 * its row. Pressing a row turns its stored desc value into HTML through getFileFromCfgJar. A
 * resize listener on the table's container keeps the single column stretched to the table's width.
 */
package panels;

import com.swtdesigner.SWTResourceManager;
import com.tabby.ITabbyPanel;
import com.tabby.TabbyPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class StandardPackages extends TabbyPanel implements ITabbyPanel {
	/**
	 * Holds only the table; its resize listener sizes the table and its column.
	 */
	private Composite pkgComp;
	/**
	 * Displays the HTML fetched for the last row pressed.
	 */
	private Browser packageDesc;
	private Table packageTable;
	private Button cancelButton;
	
	/**
	 * Returned by getPanelName and handed to nextPanel from the Next button.
	 */
	private String guiName="StandardPackages";

	public String getPanelName() {
		return guiName;
	}

	public Composite getPanelComposite() {
		return this;
	}

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public StandardPackages(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		// The same 35 px strip as in StandardLocation, but here its left edge is fixed at x 5 and
		// the banner aligns to the strip rather than the reverse.
		final Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(new FormLayout());
		final FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.top = new FormAttachment(100, -40);
		fd_buttonComposite.right = new FormAttachment(100, -5);
		fd_buttonComposite.bottom = new FormAttachment(100, -5);
		fd_buttonComposite.left = new FormAttachment(0, 5);
		buttonComposite.setLayoutData(fd_buttonComposite);

		cancelButton = new Button(buttonComposite, SWT.NONE);
		// Calls cancelPanel only after a Yes answer; any other answer keeps the panel open.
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
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.left = new FormAttachment(100, -75);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Messages.getString("StandardLicense.cancelButton.text"));

		final Button nextButton = new Button(buttonComposite, SWT.NONE);
		nextButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				nextPanel(guiName);
			}
		});
		final FormData fd_nextButton = new FormData();
		// Next is bottom-aligned and 5 px left of Cancel, 70 px by 25 px, and Back repeats this
		// placement left of Next.
		fd_nextButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
		fd_nextButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_nextButton.left = new FormAttachment(cancelButton, -75, SWT.LEFT);
		fd_nextButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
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
				showHelpScreen("defaultHelp");
			}
		});
		final FormData fd_helpButton = new FormData();
		// Help follows Back's top edge, so the four buttons share one row.
		fd_helpButton.bottom = new FormAttachment(backButton, 25, SWT.TOP);
		fd_helpButton.top = new FormAttachment(backButton, 0, SWT.TOP);
		fd_helpButton.right = new FormAttachment(0, 75);
		fd_helpButton.left = new FormAttachment(0, 5);
		helpButton.setLayoutData(fd_helpButton);
		helpButton.setText(Messages.getString("StandardLicense.helpButton.text"));

		final Label label = new Label(this, SWT.CENTER);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setImage(SWTResourceManager.getImage(StandardPackages.class, "sidebanner.png"));
		final FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		// The banner spans x 5 to 120 and ends 5 px above the strip.
		fd_label.right = new FormAttachment(0, 120);
		fd_label.top = new FormAttachment(0, 5);
		fd_label.left = new FormAttachment(buttonComposite, 0, SWT.LEFT);
		label.setLayoutData(fd_label);

		final Composite composite_1 = new Composite(this, SWT.NONE);
		final FormData fd_composite_1 = new FormData();
		// Content area from 5 px right of the banner to the strip's right edge, ending 5 px above
		// the strip.
		fd_composite_1.bottom = new FormAttachment(buttonComposite, -5, SWT.TOP);
		fd_composite_1.right = new FormAttachment(buttonComposite, 0, SWT.RIGHT);
		fd_composite_1.top = new FormAttachment(label, 0, SWT.TOP);
		fd_composite_1.left = new FormAttachment(label, 5, SWT.RIGHT);
		composite_1.setLayoutData(fd_composite_1);
		composite_1.setLayout(new FormLayout());

		packageDesc = new Browser(composite_1, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		final FormData fd_packageDesc = new FormData();
		// The browser runs from y 30 to 5 px above the bottom; its left edge is assigned after
		// pkgComp is created.
		fd_packageDesc.bottom = new FormAttachment(100, -5);
		fd_packageDesc.top = new FormAttachment(0, 30);
		fd_packageDesc.right = new FormAttachment(100, -5);

		packageDesc.setLayoutData(fd_packageDesc);

		final CLabel packageDescriptionLabel = new CLabel(composite_1, SWT.CENTER);
		final FormData fd_packageDescriptionLabel = new FormData();
		// An alignment of SWT.DEFAULT on a bottom attachment means the adjacent side. The
		// caption therefore ends 5 px above the description's top edge, which is at 30.
		fd_packageDescriptionLabel.bottom = new FormAttachment(packageDesc, -5, SWT.DEFAULT);
		// The caption's left edge is fixed at 251 px while the browser begins at 230, so the
		// caption starts 21 px further right than the browser.
		fd_packageDescriptionLabel.left = new FormAttachment(0, 251);
		fd_packageDescriptionLabel.right = new FormAttachment(100, -5);
		packageDescriptionLabel.setLayoutData(fd_packageDescriptionLabel);
		packageDescriptionLabel.setText(Messages.getString("StandardPackages.packageDescriptionLabel.text"));

		pkgComp = new Composite(composite_1, SWT.NONE);
		// Both attachments refer to pkgComp, so they can only be set once it exists. The browser's
		// left edge is pkgComp's right edge plus 5, and the caption's top is pkgComp's top plus 1,
		// which is y 6.
		fd_packageDesc.left = new FormAttachment(pkgComp, 5, SWT.RIGHT);
		fd_packageDescriptionLabel.top = new FormAttachment(pkgComp, 1, SWT.TOP);
		final FormData fd_pkgComp = new FormData();
		// The package list column spans x 5 to 225 and the full height less 5 px margins.
		fd_pkgComp.right = new FormAttachment(0, 225);
		fd_pkgComp.bottom = new FormAttachment(100, -5);
		fd_pkgComp.left = new FormAttachment(0, 5);
		fd_pkgComp.top = new FormAttachment(0, 5);
		pkgComp.setLayoutData(fd_pkgComp);
		pkgComp.setLayout(new FormLayout());

		packageTable = new Table(pkgComp, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		packageTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				TableItem item = packageTable.getItem(pt);
				if (item == null) return;
				String s=(String) item.getData("desc");
				String html=getFileFromCfgJar(s);
				packageDesc.setText(html);
			}
		});
		final FormData fd_packageTable = new FormData();
		fd_packageTable.bottom = new FormAttachment(100, 0);
		fd_packageTable.right = new FormAttachment(100, 0);
		fd_packageTable.top = new FormAttachment(0, 0);
		fd_packageTable.left = new FormAttachment(0, 0);
		packageTable.setLayoutData(fd_packageTable);
		packageTable.setData("saveKey", "packageTable");
		packageTable.setLinesVisible(true);
		packageTable.setHeaderVisible(true);

		final TableColumn newColumnTableColumn = new TableColumn(packageTable, SWT.NONE);
		// Single column starting at 100 px wide; the resize listener replaces that width.
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText(Messages.getString("StandardPackages.newColumnTableColumn.text"));

		pkgComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = pkgComp.getClientArea();
				Point size = packageTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = packageTable.getVerticalBar();
				// Width is the client width minus the table trim and one scroll-bar width, and the
				// bar width is taken off again when the preferred height exceeds client height
				// plus header height. Example: width 220, trim 4 and bar 17 give 199, or 182 when
				// the rows overflow.
				int width = area.width - packageTable.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
				if (size.y > area.height + packageTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize ();
					width -= vBarSize.x;
				}
				Point oldSize = packageTable.getSize();
				// When shrinking, the column narrows before the table; when growing, the table
				// widens before the column. Either way the column never exceeds the table part-way
				// through the resize.
				if (oldSize.x > area.width) {
					newColumnTableColumn.setWidth(width);
					packageTable.setSize(area.width, area.height);
				} else {
					packageTable.setSize(area.width, area.height);
					newColumnTableColumn.setWidth(width);
				}
			}
		});

	}

	public boolean fillPackagesTable(Table pkgTable) {
		boolean flag=false;
		// Existing rows are cleared first, so repeated calls rebuild the table instead of
		// appending to it.
		pkgTable.removeAll();
	    Object [] secs=getPkgSectionNames();
	    for (int i=0;i < secs.length;i++) {
			TableItem ti=new TableItem(pkgTable,SWT.NONE);
			// Each section name is cast to String, and only column 0 gets text.
			ti.setText(0,getPkgSectionValueAsString((String) secs[i],"name"));
			// The desc value is kept as row data and resolved to HTML only when the row is
			// pressed.
			ti.setData("desc",getPkgSectionValueAsString((String) secs[i],"desc"));
			ti.setData("section",secs[i]);
			// Rows start unchecked, and a present value goes through parseBoolean: "true" in any
			// case checks the box, while "yes" or any other text leaves it unchecked.
			String s=getPkgSectionValueAsString((String) secs[i],"checked");
			if (s != null) {
				ti.setChecked(Boolean.parseBoolean(s));
			}
			
		}
		// The method returns false on every path, so panelInit returns false too.
		return flag;
	}

	@Override
	public boolean panelInit() {
		return fillPackagesTable(packageTable);
	}
}
