/*
 * Feeds the URL list view from the AppEntry list it shares with UrlListActivity and works in one
 * of two modes. Normally only entries with flagShow 1 are counted, and positions index just those.
 * In edit mode every entry is listed, and each row shows delete and show/hide buttons. Row widgets
 * carry their position in a tag that is refreshed on each bind, and their clicks go to the
 * Listener with that position.
 */
package com.dorbetro.inputmethod.pinyin.url;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.R;
import com.dorbetro.inputmethod.pinyin.url.sql.AppEntry;

import java.util.ArrayList;

public class UrlListAdapter extends BaseAdapter {

    public interface Listener {
        void onDeleteItem(int position);

        void onShowItem(int position, boolean show);

        void onClickItem(int position);
    }
	
    LayoutInflater inflater;
    ArrayList listItemUrl;
    Listener listener;
    Drawable dftIcon;
    /**
     * Starts in normal mode; setEditMode switches it and refreshes.
     */
    boolean editMode = false;
	
	// 构造函数
	UrlListAdapter(Context context, ArrayList listItemUrl) {
		inflater = LayoutInflater.from(context);
		this.listItemUrl = listItemUrl;
        dftIcon = context.getResources().getDrawable(R.drawable.like_net_icon);
	}
	
	// 设置侦听器
	public void setListener(Listener listener) {
	    this.listener = listener;
	}
	
	// 获取列表项目数量
	@Override
	public int getCount() {
    	int count = 0;
	    // For example, flags [1,0,1] give 2 rows in normal mode and 3 in edit mode.
	    if (editMode) { 
	    	// 编辑模式
	    	count = listItemUrl.size();
	    } else {
	    	// 非编辑模式
	        for (int i = 0; i < listItemUrl.size(); ++i) {
	        	AppEntry entry = (AppEntry) listItemUrl.get(i);
	        	if (entry.flagShow == 1)
	        		count++;
	        }
	    }
        return count;
	}
	
	// 获取列表项目对象
	@Override
	public Object getItem(int position) {
	    
	    // Returns the nth shown entry. With flags [1,0,1], position 1 skips hidden index 1 and
	    // returns index 2.
	    if (!editMode) {
            
	        int count = 0;
	        for (int i = 0; i < listItemUrl.size(); ++i) {
                AppEntry entry = (AppEntry) listItemUrl.get(i);

                if (1 == entry.flagShow) {
                    if (count == position)
                        return entry;
                    ++count;
                }
            }
        }else{

            int urlCount = listItemUrl.size();
            if (position < urlCount) {
                return listItemUrl.get(position);
            }
        }
	    // Null when the position is past the end in either mode.
	    return null;
	}

    public void deleteItem(int position) {
    	// Only edit mode removes anything, since only there are positions list indices; in normal
    	// mode the call does nothing. Out-of-range positions skip the removal but still refresh.
    	if (editMode) { // 编辑模式

    		int urlCount = listItemUrl.size();
            if (position < urlCount) {
                listItemUrl.remove(position);
            }
            notifyDataSetChanged();
    	}

    }
	
	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when items are removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // 指定视图
        if (convertView == null) {
            // Listeners are attached only when a row is inflated. Recycled rows keep them and read
            // the current position from the tags set below.
            convertView = inflater.inflate(R.layout.listitem_url_list, null);
            // 获取删除按钮，添加回调事件，负责删除连接
            final Button btn_delete = (Button) convertView.findViewById(R.id.item_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btn = (Button) v;
                    Integer position = (Integer) btn.getTag();
                    if (listener != null)
                        listener.onDeleteItem(position);
                }
            });
            // 获取显示按钮，添加回调方法，负责显示连接
            final Button viewBtn = (Button) convertView.findViewById(R.id.like_app_view_btn);
            viewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btn = (Button) v;
                    Integer position = (Integer) btn.getTag();
					// Selected means shown. A click flips the state, sets the label to match and
					// reports the new state.
					if (btn.isSelected()) {
						btn.setSelected(false);
						btn.setText("隐藏");
					} else {
						btn.setSelected(true);
						btn.setText("显示");
					}
                    if (listener != null)
                        listener.onShowItem(position, btn.isSelected());
                }
            });

            // 获取名称标签，添加回调方法，负责跳转到URL网页
            final TextView labelName = (TextView) convertView.findViewById(R.id.item_label);
            labelName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView label = (TextView)v;
					Integer position = (Integer)label.getTag();
					if (listener != null) {
						listener.onClickItem(position);
					}
				}
			});
        }
        // 指定项目显示内容
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView label = (TextView) convertView.findViewById(R.id.item_label);
        AppEntry entry = (AppEntry) getItem(position);
        // Every row shows the default icon; entry icons are not used here.
        icon.setImageDrawable(dftIcon);
        if (entry.name != null) {
        	label.setText(entry.name);
        } else {
        	label.setText("-");
        }
        
        // 设置按钮属性
        Button btnDelete = (Button)convertView.findViewById(R.id.item_delete);
        Button viewBtn = (Button)convertView.findViewById(R.id.like_app_view_btn);
        
        if (editMode) {
        		btnDelete.setVisibility(View.VISIBLE);
        		viewBtn.setVisibility(View.VISIBLE);
        } else {
        		btnDelete.setVisibility(View.GONE);
        		viewBtn.setVisibility(View.GONE);
        }
        
        // 设置标签
        btnDelete.setTag(new Integer(position));
        viewBtn.setTag(new Integer(position));
        label.setTag(new Integer(position));
        // 设置显示按钮的文字
        if (1 == entry.flagShow) {
        	viewBtn.setSelected(true);
        	viewBtn.setText("显示");
        } else {
        	viewBtn.setSelected(false);
        	viewBtn.setText("隐藏");
        }
        return convertView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Refreshes because both the count and the position mapping depend on the mode.
		this.notifyDataSetChanged();
	}
}
