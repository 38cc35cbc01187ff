package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.measure.Preferences;

class ProjectItemClickListener implements AdapterView.OnItemClickListener 
{
	final ProjectListView owner;
	
	ProjectItemClickListener(ProjectListView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.selectedProject = (Preferences) owner.adapter.getItem(position);
		// The list position is stored on the item. deleteSelected later removes the adapter
		// item at that index.
		owner.selectedProject.setPosition(position);
		owner.activity.openPlan(owner.selectedProject);
	}
}
