/*
 * Lists the user's saved web addresses, kept as type-1 rows in a SQLite table through DbHelper,
 * and lets the user open, add, hide or delete them. onCreate builds the list and adapter, then the
 * database helper, then loads rows into mListItemUrl, which the adapter reads directly. The add
 * button opens EditUrlDialog, whose onOk leads to urlAdded; that method inserts a row and appends
 * the entry. Adapter callbacks send row clicks, hide/show toggles and deletes to the item methods,
 * and each of these writes the change to the database, swallowing or only logging failures.
 */
package com.dorbetro.inputmethod.pinyin.url;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetro.inputmethod.pinyin.R;
import com.dorbetro.inputmethod.pinyin.url.sql.AppEntry;
import com.dorbetro.inputmethod.pinyin.url.sql.DbHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UrlListActivity extends Activity {

    UrlListAdapter mListAdapter;
    ListView mListView;		// 列表展示
    /**
     * Holds AppEntry objects in creation order and is shared by reference with the adapter, so
     * changes here appear after notifyDataSetChanged.
     */
    ArrayList mListItemUrl;	// 网址
	EditUrlDialog mEditUrlDialog;
    
    DbHelper mDbHelper;
    
    // 界面
	private View mMainView;
	private String mImageDir;
	private LinearLayout mLikeTitlelayout;
	ImageButton mEditBtnImage;
	private TextView mLikeTitle;
	private ImageButton mAddNewBtn;

	private Drawable mTitleBtnBg;

	/**
	 * Toggled by the edit button and copied into the adapter. In edit mode hidden entries are
	 * listed and the delete and show buttons appear.
	 */
	private boolean mEditMode = false;
	
	protected boolean mAddNewFlag = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// 创建主视图
    	mMainView = getLayoutInflater().inflate(R.layout.activity_url_list, null);
		// This must come before initListView, which looks up listView1 in this content, and both
		// must come before reloadData, which fills the list the adapter wraps.
		setContentView(mMainView);
        // 初始化列表
        initListView();
        
        // 构造数据库助手
        mDbHelper = new DbHelper(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
        mLikeTitlelayout = (LinearLayout) findViewById(R.id.like_title_layout);
		ViewGroup.LayoutParams params = mLikeTitlelayout.getLayoutParams();
		// One thirteenth of the screen height in pixels, e.g. 1920 / 13.0 = 147.7, truncated to
		// 147.
		params.height = (int) (displayMetrics.heightPixels / 13.0f);
		mLikeTitlelayout.setLayoutParams(params);

		mTitleBtnBg = getResources().getDrawable(R.drawable.like_page_title_btn_bg);
		mTitleBtnBg.setAlpha(0);
		
        mEditBtnImage = (ImageButton)findViewById(R.id.btn_editmode);
        mEditBtnImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditMode = !mEditMode;
				mEditBtnImage.setSelected(mEditMode);
				mListAdapter.setEditMode(mEditMode);
			}
		});
        
        mAddNewBtn = (ImageButton)findViewById(R.id.add_new_btn);
        mAddNewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// addUrl clears this selected state again as its first step.
				mAddNewBtn.setSelected(true);
				addUrl(v);
			}
		});
        // 加载数据
        if (false == reloadData()) {
        	// reloadData returns false when no rows loaded, including after a query error, and the
        	// hint asks the user to add one.
        	Toast.makeText(getApplicationContext(), "点击‘+’，添加常用的网址", Toast.LENGTH_LONG).show();
        }

    }
    
    // 初始化列表展示
    private void initListView() {
    	// 初始化Url列表
    	mListItemUrl = new ArrayList();
    	// 构造适配器
        mListAdapter = new UrlListAdapter(this, mListItemUrl);
        // 设置适配器
        mListView = (ListView) findViewById(R.id.listView1);
        mListView.setAdapter(mListAdapter);
        
        // 设置单击侦听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                itemClicked(position);
            }
        });
        
        // 设置回调接口
        mListAdapter.setListener(new UrlListAdapter.Listener() {
            @Override
            public void onDeleteItem(int position) {
            	itemDeleted(position);
            }
			@Override
			public void onShowItem(int position, boolean show) {
            	itemShown(position, show);
			}
			@Override
			public void onClickItem(int position) {
				itemClicked(position);
			}
        });

    }
    
    /**
     * Appends rows to mListItemUrl without clearing it; only onCreate calls it, while the list is
     * still empty. Query errors are swallowed, so the result counts whatever rows were added
     * before the failure.
     */
    private boolean reloadData() {
    	// 获取AppEntry类别
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// 保存到列表中
    	try {
			dbQuery(db, mListItemUrl, 1);
	        mListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
        return mListItemUrl.size() > 0;
    }

    
    // 添加常用网址
    public void addUrl(View view) {
    	
		int[] xy = new int[2];
		mAddNewBtn.setSelected(false);
		// Top-left corner of the main view in window coordinates, used to place the popup over the
		// view.
		mMainView.getLocationInWindow(xy);
        // 如果弹出菜单不存在，则初始化他
        if (mEditUrlDialog == null) {
        	// The popup is built once, sized to the main view as measured at the first click.
        	// Later calls reuse it with the same size and listener.
        	int h = mMainView.getMeasuredHeight();
    		int w = mMainView.getMeasuredWidth();
            mEditUrlDialog = new EditUrlDialog(this, w, h);
            mEditUrlDialog.setListener(new EditUrlDialog.Listener() {
    			@Override
    			public void onOk(Drawable icon, String name, String url) {
					urlAdded(icon, name, url);
				}
            });
        }
        // 清空数据
        mEditUrlDialog.clear();
        // 显示弹出菜单
        mEditUrlDialog.showAtLocation(mMainView, Gravity.TOP
        									   | Gravity.LEFT, 
											xy[0], xy[1]);
    }
    
    // 图片选择回调接口
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any request code is accepted, and a successful result is treated as an image picked for
    	// the dialog's icon.
    	if (resultCode == RESULT_OK) {
        	// 获取Uri
        	Uri uri = data.getData();
        	Log.d("mylog", "select icon for url: " + uri.toString());
        	// 获取内容解析器
        	ContentResolver cr = this.getContentResolver();
        	// try-with-resources closes the stream after decoding, also when an error occurs.
        	try (InputStream in = cr.openInputStream(uri)) {
        		// 读取图片并设置为图标
        		Bitmap bitmap = BitmapFactory.decodeStream(in);
				// The picked image becomes the icon that onOk passes on.
				mEditUrlDialog.setIcon(bitmap);
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(),e);
			}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    // 添加短语到网址列表
    public void urlAdded(Drawable icon, String name, String url) {
    	// 初始化AppEntry
    	AppEntry entry = new AppEntry();
    	// Type 1 is the category that reloadData queries, so the new row loads again on the next
    	// launch.
    	entry.type = 1;
    	entry.createTime = entry.updateTime = System.currentTimeMillis();
    	entry.arg1 = url;
    	entry.arg2 = "";
    	// Shown by default, so the entry appears in the normal, non-edit list.
    	entry.flagShow = 1;
    	entry.name = name;
    	// The icon lives only on the in-memory entry; dbAdd writes no icon column, so reloaded
    	// entries have none.
    	entry.icon = icon;

    	// 写到数据库中
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// The entry is appended to the list even when the insert reports failure.
    	try {
			dbAdd(db, entry);
		} catch (Exception e) {
			Log.e("mylog", e.getMessage());
		}

    	// 列表添加一项
        mListItemUrl.add(entry);
        // 重新显示
        mListAdapter.notifyDataSetChanged();
    }

    
    // --------------------------------------------------------------------
    // 列表的消息响应
    public void itemClicked(int position) {
    	// The position is in adapter terms: in normal mode it counts only shown entries, so it is
    	// mapped through getItem rather than used on mListItemUrl directly.
    	AppEntry entry = (AppEntry) mListAdapter.getItem(position);
        
        // 打开网址
		Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse(entry.arg1));
		startActivity(intent);
    }
    public void itemDeleted(int position) {
    	// Delete buttons are visible only in edit mode, where adapter positions equal list
    	// indices, and deleteItem relies on that.
    	AppEntry entry = (AppEntry) mListAdapter.getItem(position);
    	// 写到数据库中
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	try {
			dbDelete(db, entry.id);
		} catch (Exception e) {
		}
    	
        // The list entry is removed even if the database delete threw.
        mListAdapter.deleteItem(position);
    }
    public void itemShown(int position, boolean show) {
    	AppEntry entry = (AppEntry) mListAdapter.getItem(position);
        // Changes the shared entry in place. No refresh is needed: the toggle is visible only in
        // edit mode, where every entry is listed, and leaving edit mode calls
        // notifyDataSetChanged.
        entry.flagShow = (show ? 1 : 0);
        
    	// 写到数据库中
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	try {
			dbUpdate(db, entry.id, entry.flagShow);
		} catch (Exception e) {
		}
    }
    
    // --------------------------------------------------------------------
    // 写到数据库
    private void dbAdd(SQLiteDatabase db, AppEntry entry) throws Exception {
    	// Create a new map of values, where column names are the keys
    	ContentValues values = new ContentValues();
    	values.put(AppEntry.TYPE, entry.type);
    	values.put(AppEntry.CREATE_TIME, entry.createTime);
    	values.put(AppEntry.UPDATE_TIME, entry.updateTime);
    	values.put(AppEntry.NAME, entry.name);
    	values.put(AppEntry.ARG1, entry.arg1);
    	values.put(AppEntry.ARG2, entry.arg2);
    	values.put(AppEntry.FLAG_SHOW, entry.flagShow);

    	// Insert the new row, returning the primary key value of the new row
    	long newRowId = db.insert(AppEntry.TABLE_NAME, null, values);
    	if (newRowId < 0)
    		Log.e("mylog", "failed to save message");
    	else
    		Log.d("mylog", "save a message, row id = " + newRowId);
    	
    	// insert returns -1 on failure, so a failed save leaves id -1, which later delete and
    	// update calls match to no row.
    	entry.id = newRowId;
    }
    private void dbDelete(SQLiteDatabase db, long id) throws Exception {
    	// Define 'where' part of query.
    	String selection = "_id=" + id;
    	// Issue SQL statement.
    	int rowsAffected = db.delete(AppEntry.TABLE_NAME, selection, null);
        Log.d("mylog", rowsAffected + " rows deleted ");
    }

    private void dbUpdate(SQLiteDatabase db, long id, int flagShow) throws Exception {
    	// 创建键值对
    	ContentValues values = new ContentValues();
    	values.put(AppEntry.FLAG_SHOW, flagShow);
    	// 过滤子句
    	String selection = "_id=" + id;
		db.update(
        			  AppEntry.TABLE_NAME,
        			  values,
        			  selection,
        			  null);
    }

    private void dbQuery(SQLiteDatabase db, ArrayList listItem, int type) throws Exception {
        // How you want the results sorted in the resulting Cursor
        String selection = AppEntry.TYPE + "=" + type;
        // Oldest first, the same order in which urlAdded appends new entries.
        String orderby = AppEntry.CREATE_TIME + " ASC";

        Cursor c = db.query(
                AppEntry.TABLE_NAME,  // 要查询的表
                AppEntry.COLUMNS,     // 要返回哪些列
                selection,           	// 过滤条件
                null,           	// 过滤子句
                null, 	            // 分组行
                null,                            // 组的过滤内容
                orderby                         // 排序顺序
                );

        // moveToFirst is false when there are no rows, and the list is left untouched.
        if (c.moveToFirst()) {

            do {
        		// 初始化AppEntry
        		AppEntry entry = new AppEntry();
        		// Columns are read by index, so this relies on AppEntry.COLUMNS listing id, type,
        		// name, create time, update time, arg1, arg2 and flag in that order.
        		entry.id = c.getLong(0);
        		entry.type = c.getInt(1);
        		entry.name = c.getString(2);
        		entry.createTime = c.getLong(3);
        		entry.updateTime = c.getLong(4);
        		entry.arg1 = c.getString(5);
        		entry.arg2 = c.getString(6);
        		entry.flagShow = c.getInt(7);

        		listItem.add(entry);
            } while (c.moveToNext());
        }
        c.close();

    }

}
