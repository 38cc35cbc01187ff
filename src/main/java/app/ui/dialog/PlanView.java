/*
 * The main plan screen. It stacks a GL view, an image view and a control layer, and holds a
 * 2048-square bitmap of the floor plan for the image view. control.mode decides what is in front:
 * 2 raises the GL view and any other value raises the image view, where 0 draws the whole plan and
 * other values draw one layer step. Save and share either queue the work on the GL view or draw a
 * separate named bitmap that SaveBitmapTask writes on a worker thread. Size changes post a rescale
 * that fits the bitmap centered in the view.
 */
package app.ui.dialog;

import static app.scene.Utils.logError;
import static app.scene.Utils.logWarn;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.measure.Preferences;
import app.ui.base.BaseControlView;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.ProjectActivity;
import com.soltavan.plan.widget.NameBar;
import com.soltavan.plan.widget.NavigationBar;
import com.soltavan.plan.widget.PlanControl;
import com.soltavan.plan.widget.PlanGLView;

public class PlanView extends BaseControlView {
	// 比例
	public float scale = 1.0f;
	
	// 模式
	public int mode = 2;
	
	// 圖層
	public int layer = 0;
	
	// 座標
	PointF startPoint = new PointF();
	PointF end = new PointF();
	float touchScale = 1.0f;

	private PlanGLView glView; // GL 檢視
	private ImageView imageView; // 圖檔
	private PlanControl control; // 控制層
	
	private Paint paint;
	private Bitmap bitmap = null; // 圖片
	private boolean isDirty = false;
	
	public Preferences project;
	ProjectActivity activity;
	NavigationBar navigationBar;
	NameBar nameBar;
	/**
	 * drawPlan draws this bitmap for saving or sharing; SaveBitmapTask writes and recycles it, so
	 * drawPlan makes a new one before each write.
	 */
	Bitmap planBitmap;
	
	/**
	 * project must be a Preferences and context a ProjectActivity, or the casts throw
	 * ClassCastException.
	 */
	public PlanView(Context context, Object project) {
		super(context);
		
		this.project = (Preferences) project;
		activity = (ProjectActivity) context;
		initViews(context);
	}

	public void refreshName() {
		nameBar.setName(project.getName());
		nameBar.invalidate();
	}
	
	public void initViews(Context context) {
		// The layout is inflated before any findViewById, and control.planView is set before
		// control.refresh runs.
		LinearLayout.inflate(this.context, R.layout.view_plan, this);
		
		// 設定各檢視
		glView = findViewById(R.id.view_gl);
		imageView = findViewById(R.id.view_image);
		control = findViewById(R.id.view_control);
		navigationBar = findViewById(R.id.widget_navigation_bar);
		nameBar = findViewById(R.id.widget_name_bar);
		
		// 設定 control 的父 View
		control.planView = this;
				
		paint = new Paint();
		paint.setAntiAlias(true);
					
		// The image view uses the MATRIX scale type so that the matrix set in updateScale takes
		// effect.
		setScaleType(ImageView.ScaleType.MATRIX);
		bringViewsToFront();

		// 產生圖檔
		refreshImage();
		refreshName();
		
		initButtons();
		control.refresh();
	}

	@Override
	public void onStop() {
		glView.onPause();
	}

	@Override
	public void onStart() {
		glView.onResume();
	}

	@Override
	public void onReady() {
	}

	public void initButtons() {
		// Four slots, filled by the third argument of addButton with indices 0 to 3: back, save,
		// share and delete confirm.
		navigationBar.setButtonNumber(4);
		navigationBar.addButton(R.id.btn_back, R.drawable.ic_btn_title_back, 0);
		navigationBar.addButton(R.id.btn_save, R.drawable.ic_btn_save, 1);
		navigationBar.addButton(R.id.btn_share, R.drawable.ic_btn_share, 2);
		navigationBar.addButton(R.id.btn_query_delete, R.drawable.ic_btn_delete, 3);
	}	

	// 將操作模式切換到對的 View
	public void bringViewsToFront() {
		// The order matters: each bringToFront raises its view above the others. The navigation
		// bar ends on top, the control layer sits below it, and the GL or image view lies beneath
		// both.
		if (isGlMode()) {
			glView.bringToFront();
			control.bringToFront();
			navigationBar.bringToFront();
		} else {
			imageView.bringToFront();
			control.bringToFront();
			navigationBar.bringToFront();
		}
	}

	public boolean isGlMode() {
		// Mode 2 is GL and 0 is bitmap. Any other value is neither: the image view stays in front
		// and refreshImage draws one layer step.
		return control.mode == 2;
	}

	public boolean isBitmapMode() {
		return control.mode == 0;
	}

	public void setImageMatrix(Matrix matrix) {
		imageView.setImageMatrix(matrix);
	}

	// 設定縮放方式
	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}
	
	public int getSrcWidth() {
		// Returns 0 until refreshImage has made a bitmap.
		return bitmap != null ? bitmap.getWidth() : 0;
	}	
	
	public int getSrcHeight() {
		return bitmap != null ? bitmap.getHeight() : 0;
	}
		
	// 開啟刪除確認視窗
	public void showDeleteConfirm() {
		// The dialog is not cancelable, so only OK or Cancel closes it; OK runs
		// DeleteClickListener.
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.query_delete_plan))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok), new DeleteClickListener(this))
				.setNegativeButton(context.getString(R.string.cancel), new CancelClickListener(this))
				.show();
	}

	// 重新繪製
	public void refreshImage() {
		try {
			app.prepareRender();
			
			// Fixed 2048x2048 canvas. textSize is 2048 / 30 = 68 in integer division.
			bitmap = Utils.createBitmap(2048, 2048);
			app.floorPlan.textSize = bitmap.getHeight() / 30;
			// Fits the bitmap to the app's screen size for now; onSizeChanged fits it again later
			// to the view's own size.
			updateScale(app.screenWidth, app.screenHeight);
			Canvas canvas = new Canvas(bitmap);
			
			// PNG 繪製
			if (project.needsThumbnail()) {
				// The flag is cleared first, so the overview PNG is written once per request. A
				// null base name skips the write.
				project.setNeedsThumbnail(false);
				String path = Utils.getBaseName(app.planPath);
				
				if (path != null) {
					// The thumbnail is drawn in mode 2 with no name and saved before the display
					// drawing below.
					app.floorPlan.draw(canvas, 2, null);
					String pngPath = Utils.getPngPath(path); 
					Utils.saveBitmap(bitmap, pngPath);
				}
			}
			
			// 依模式繪製
			if(isBitmapMode()) {
				app.floorPlan.draw(canvas, 1, null);
			} else {
				app.floorPlan.drawStep(canvas, layer, null);
			}
			
			// 設定圖檔
			imageView.setImageBitmap(bitmap);
			
			logWarn("setImage");
		} catch (Exception e) {
			logError(e.getMessage());
		}
	}
	
	public void saveImage() {
		if (isGlMode()) {
			// In GL mode the save is queued on the GL view with code 0; shareImage makes the same
			// call with 1.
			glView.queueSave(project.getName(), 0);
		} else {
			drawPlan();
			// The argument true makes SaveBitmapTask show the saved toast instead of sharing the
			// file.
			final String path = Utils.newPhotoPath("png");
			saveBitmap(path, true);
		}
	}
	
	public void shareImage() {
		Utils.getSharePath();
		
		if(isGlMode()) {
			glView.queueSave(project.getName(), 1);
		} else {
			drawPlan();
			// Sharing writes to the fixed share path; loadProjects leaves that path out of the
			// project list.
			final String path = Utils.getSharePath();
			saveBitmap(path, false);
		}
	}
	
	// 繪製圖面
	private void drawPlan() {
		try
		{
			// Separate from bitmap, and drawn with the project's name where refreshImage
			// passes null. SaveBitmapTask recycles it after writing.
			planBitmap = Utils.createBitmap(2048, 2048);
			app.floorPlan.textSize = planBitmap.getHeight() / 30;
			Canvas canvas = new Canvas(planBitmap);
			
			if (isBitmapMode()) {
				app.floorPlan.draw(canvas, 1, project.getName());
			} else {
				app.floorPlan.drawStep(canvas, layer, project.getName());
			}
		} catch (Exception e) {
			logError(e.getMessage());					
		}
	}
	
	// 執行緒儲存圖片
	public void saveBitmap(final String path, final boolean showToast)
	{
		// The file is written off the UI thread, and SaveBitmapTask posts its toast back to the UI
		// thread itself.
		new Thread(new SaveBitmapTask(this, path, showToast)).start();
	}
	
	// 處理按鈕事件
	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveImage();
			break;
		case R.id.btn_share:
			shareImage();
			break;
		case R.id.btn_query_delete:
			showDeleteConfirm();
			break;	
		}
		// control.onButtonClick runs for every id, including back, after whichever of the three
		// actions above matched.
		control.onButtonClick(v);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
		// A zero delay still puts updateScale on a later turn of the looper, outside the
		// onSizeChanged call.
		new Handler().postDelayed(new ScaleUpdateTask(this, w, h), 0);
	}

	// 更新縮放大小
	public void updateScale(int width, int height) {
		try {
			// For a 1080x1920 view, scaleWidth is 1080/2048 ≈ 0.527 and scaleHeight is 1920/2048 =
			// 0.9375, so 0.527 is used. The scaled bitmap is then 1080x1080, which leaves 840 px
			// of height and a top offset of 420 px.
			control.matrix = new Matrix();
			float scaleWidth = (float) width / (float) bitmap.getWidth();			
			float scaleHeight = (float) height / (float) bitmap.getHeight();
			float scaleValue = Math.min(scaleWidth, scaleHeight);

			control.matrix.postScale(scaleValue, scaleValue);
			
			float lettingWidth = width - bitmap.getWidth() * scaleValue;
			float lettingHeight = height - bitmap.getHeight() * scaleValue;		
			
			control.matrix.postTranslate(lettingWidth / 2, lettingHeight / 2);
			imageView.setImageMatrix(control.matrix);
			scale = scaleValue;
			
			// setRectToRect with CENTER resets the matrix to the same uniform fit-and-center
			// mapping, and the image view receives that matrix last.
			RectF mSrc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF mDst = new RectF(0, 0, width, height);		
	
			control.matrix.setRectToRect(mSrc, mDst,
					Matrix.ScaleToFit.CENTER);
			setImageMatrix(control.matrix);
			logWarn("%d %d %d %d", bitmap.getWidth(), bitmap.getHeight(), width, height);
			logWarn("updateScale");
		} catch (Exception e) {
			// Without a bitmap, the first getWidth throws: control.matrix stays a fresh identity
			// matrix and the image matrix is left unchanged.
			logError(e.getMessage());
		}		
	}
}
