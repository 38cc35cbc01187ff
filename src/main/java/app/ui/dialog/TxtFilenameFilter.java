/*
 * Accepts file names ending in .txt in any case, so PLAN.TXT passes too; the directory argument is
 * never checked.
 */
package app.ui.dialog;

import java.io.File;
import java.io.FilenameFilter;

class TxtFilenameFilter implements FilenameFilter
{
	final ProjectListView owner;
	
	TxtFilenameFilter(ProjectListView owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".txt");
	}
}
