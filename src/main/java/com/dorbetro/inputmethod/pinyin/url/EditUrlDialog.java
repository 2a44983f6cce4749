package com.dorbetro.inputmethod.pinyin.url;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbetro.inputmethod.pinyin.R;

public class EditUrlDialog extends PopupWindow {

    // 布局
    EditText mEditName;              // 名称
    EditText mEditUrl;               // URL地址
    /**
     * Never added to the layout; setIcon(Bitmap) uses it only to turn a bitmap into a Drawable.
     */
    ImageView mIcon;                     // 图标
	private TextView mUrlEditInfoTextView;
	private TextView mUrlNameTextView;	// 名称
	private TextView mInputUrlTextView;		// 地址
	/**
	 * Icon handed to onOk. It starts as the default net icon and clear() does not reset it, so a
	 * picked image stays for later entries.
	 */
	private Drawable mIconDrawable;

    View popupView;
    
	// 侦听器接口
    public interface Listener {
    	public void onOk(Drawable icon, String name, String url);
    }

    // 上下文
    Activity context;

    // 侦听器
    Listener listener;
    
    // 构造函数
    public EditUrlDialog(Activity context, int width, int height) {
        super(context);
        // 保存到成员变量
        this.context = context;
        // 初始化菜单页面
        popupView = context.getLayoutInflater().inflate(R.layout.edit_url_dialog, null);

		LinearLayout titleLayout = (LinearLayout) popupView
				.findViewById(R.id.add_new_url_title_layout);
		ViewGroup.LayoutParams params = titleLayout
				.getLayoutParams();
		// Raw pixels, not scaled for screen density.
		params.height = 42;
		titleLayout.setLayoutParams(params);
		
		mUrlEditInfoTextView = (TextView)popupView.findViewById(R.id.urlEditInfoTextView);
		// setTextSize(float) takes scaled-pixel units.
		mUrlEditInfoTextView.setTextSize(16);

		mUrlNameTextView = (TextView)popupView.findViewById(R.id.urlNameTextView);
		mUrlNameTextView.setTextSize(16);
		
		mInputUrlTextView = (TextView)popupView.findViewById(R.id.inputUrlTextView);
		mInputUrlTextView.setTextSize(16);
		
        mEditName = (EditText)popupView.findViewById(R.id.edit_name);
        mEditUrl = (EditText)popupView.findViewById(R.id.edit_url);
        mEditUrl.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to the URL field replaces the whole name field with the URL text,
				// so the name defaults to the address. A name edited afterwards lasts only until
				// the URL changes again.
				mEditName.setText(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        mIcon = new ImageView(context);
        mIconDrawable = this.context.getResources().getDrawable(R.drawable.like_net_icon);

        initButtons();
        
        // 设置内容试图，宽度，高度，焦点
        setContentView(popupView);
        // UrlListActivity passes the main view's measured size, so the popup covers that view.
        setWidth(width);
        setHeight(height);
        setFocusable(true);

        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());
    }

    // 设置侦听器
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // 初始化按钮
    public void initButtons() {
    	
        // 查找按钮控件
        Button btnOk = (Button) popupView.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);

        
        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 确定
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 获取数据
                String name = mEditName.getEditableText().toString();
                String url = mEditUrl.getEditableText().toString();
                
                // 判断地址长度
                if (8 < url.length()) {
                	
					// An address typed without a scheme is taken as http.
					if (!url.contains("://"))
						url = "http://".concat(url);
                	
                    // 回调
                    if (listener != null) {
                    	listener.onOk(mIconDrawable, name, url);
                    }
                } 
                
                // 关闭
                dismiss();
            }
        });
    }

    // 清空
    public void clear() {
        // Emptying the URL also fires the watcher, which empties the name again.
        mEditName.setText("");
        mEditUrl.setText("");
    }

    // 设置图片
    public void setIcon(Bitmap bmp) {
        mIcon.setImageBitmap(bmp);
        // getDrawable returns the drawable that setImageBitmap built, and it becomes the icon for
        // the next onOk.
        mIconDrawable = mIcon.getDrawable();
    }
    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        mIconDrawable = drawable;
    }
}
