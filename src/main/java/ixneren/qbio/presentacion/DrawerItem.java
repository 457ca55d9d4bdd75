package ixneren.qbio.presentacion;

/**
 * One entry of the navigation drawer: its title and icon.
 */
public class DrawerItem {
	private String title;
	private int icon;

	public DrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
