/*
 * Orders files by last-modified time, newest first: it returns -1 when the left file is newer, 1
 * when it is older and 0 when the times are equal.
 */
package app.ui.dialog;

import java.io.File;
import java.util.Comparator;

class ModifiedTimeComparator implements Comparator<File>
{
	final ProjectListView owner;
	
	ModifiedTimeComparator(ProjectListView owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(File lhs, File rhs) {
		if (lhs.lastModified() > rhs.lastModified()) {
			return -1;
		} else if (lhs.lastModified() < rhs.lastModified()) {
			return 1;
		} else {
			return 0;
		}
	}
}
