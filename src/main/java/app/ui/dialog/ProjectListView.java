/*
 * Lists saved projects, one per .txt file in the data directory, newest first, and keeps the
 * selected project that delete acts on. Tapping a row stores its position and opens it through the
 * activity, and each load selects the first row. btn_delete removes the selected row from the
 * adapter and shows a toast but deletes no files here. btn_new goes to the main screen.
 */
package app.ui.dialog;

import static app.scene.Utils.logError;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ui.adapter.ProjectAdapter;
import app.measure.Preferences;
import app.ui.base.BaseControlView;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.ProjectActivity;

import java.io.File;
import java.util.Arrays;

public class ProjectListView extends BaseControlView {
	// 介面物件
	private ListView listView;
	
	// 被選擇的專案項目
	Preferences selectedProject;
	ProjectAdapter adapter;
    ProjectActivity activity;
	
	public ProjectListView(Context context) {
		super(context);
		activity = (ProjectActivity) context;
		initView();
	}

	public void initView() {
		LinearLayout.inflate(context, R.layout.view_project_list, this);
		
		// 加入專案項目
		adapter = new ProjectAdapter();
		listView = findViewById(R.id.listview_project);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ProjectItemClickListener(this));
		
		loadProjects();
	}
	
	/**
	 * Needs the selected project's stored position to match its adapter index. With no selection,
	 * getPosition throws, the error is logged and no toast appears.
	 */
	public void deleteSelected() {
		try {
			listView.clearChoices();
			adapter.removeItem(selectedProject.getPosition());
			adapter.notifyDataSetChanged();
			selectedProject = null;
			
			// 顯示提示訊息
			activity.showToast(R.string.tip_deleted, Toast.LENGTH_SHORT);
		} catch (Exception e) {
			logError(e.getMessage());
		}
	}
	
	// 讀進所有專案，依修改時間由新到舊排列
	public void loadProjects() {
		adapter.clear();
		
		File dataDir = null;
		String dataDirPath = "";
		
		try {			
			dataDirPath = Utils.getDataDir();
			dataDir = new File(dataDirPath);
			// listFiles returns null if the directory can't be read, and the list then stays
			// empty.
			File[] files = dataDir.listFiles(new TxtFilenameFilter(this));
		
			if (files != null)
				Arrays.sort(files, new ModifiedTimeComparator(this));
			
			// 加入各個檔案
			String sharePath = Utils.getSharePath();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					// A .txt file whose absolute path equals the share path is left out.
					if (files[i].getAbsolutePath().compareTo(sharePath) != 0)
						adapter.addProject(files[i].getAbsolutePath());
				}
			}
			
			adapter.notifyDataSetChanged();
			// A non-empty list starts with its top row selected; an empty one keeps the previous
			// selection.
			selectFirst();
		} catch (Exception e) {
			logError(e.getMessage());
		}
	}
	
	public void selectFirst()
	{
		if (adapter.getCount() > 0) {
			selectedProject = (Preferences) adapter.getItem(0);
			// Position 0 matches its index, as removeItem expects.
			selectedProject.setPosition(0);
		}
	}
	
	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			deleteSelected();
			break;
			
		case R.id.btn_new:
			activity.goToMain();
			break;		
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
