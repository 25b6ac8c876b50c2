/*
 * Lets the user type sticker text and pick a font from a preview grid and a color, with a live
 * preview rebuilt on each change. Fonts come from FontStyles. selectedIndex and AppState.textColor
 * track the current choice, and TextApplyListener copies it into AppState.textValue and fontIndex.
 * setCallback, setImageLoader and setDisplayOptions must be called before the grid draws, because
 * FontAdapter uses the inflater, loader and options they set.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvinia.graphics.PhotoManager;

import java.util.ArrayList;

public class TextDialog extends Dialog implements ColorSelectListener{

	EditText editText = null;
	Context context;
	/**
	 * Starts at AppState.fontIndex, so applying without picking a font keeps the sticker's font.
	 */
	int selectedIndex = AppState.fontIndex;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader;
	private RelativeLayout previewLayout = null;
	ArrayList fonts;
	EditorActivity callback = null;
	LayoutInflater inflater;
	
	public TextDialog(Context context, int width){
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_text);
		AppState.applyFonts(context, (RelativeLayout)findViewById(R.id.text_rl_title));
		setCancelable(false);
		this.context = context;
		
		FontStyles fonts = new FontStyles();
		this.fonts = fonts.buildFontStyles();
		
		setupViews(width);
	}
	
	private TextView createPreviewView(
			String text, int index, boolean useColor){
		TextView view = new TextView(context);
		view.setText(text);
		
		float textSize = 22.0f;
		view.setTextSize(textSize);
		view.setSingleLine(false);
		view.setBackgroundColor(Color.TRANSPARENT);
		
		FontItem font = (FontItem)this.fonts.get(index);
		// showPreview always passes useColor false, so a stored color other than white wins and
		// white falls back to the font's color. Picking pure white therefore previews in the
		// font's default color.
		if(!useColor && AppState.textColor != Color.WHITE){
			view.setTextColor(AppState.textColor);
		}else{
			view.setTextColor(font.color);
		}
		
		// A preloaded typeface is used when present; otherwise the font is read from assets on
		// every preview build.
		Typeface tf = font.hasTypeface ? font.typeface : 
			Typeface.createFromAsset(context.getAssets(), font.assetPath);
		view.setTypeface(tf);
		
		return view;
	}
	
	/**
	 * Empty input previews the preview_text placeholder. useColor false, used on a font tap,
	 * resets AppState.textColor to that font's color; true keeps a color just picked.
	 */
	void applyFontAt(int index, boolean useColor){
		String text = editText.getText().toString();
		if(text.equals("")){
			text = context.getString(R.string.preview_text);
		}
		FontItem font = (FontItem) this.fonts.get(index);
		
		if(!useColor){
			AppState.textColor = font.color;
		}
		
		showPreview(text, index);
	}
	
	private void showPreview(String text, int index){
		// Clearing first keeps exactly one preview TextView in the layout.
		previewLayout.removeAllViews();
		TextView view = createPreviewView(text, index, false);
		previewLayout.addView(view);
	}
	
	private void setupViews(int width){
		PhotoManager photoManager = new PhotoManager();
		photoManager.forceGc();
		
		previewLayout = (RelativeLayout) this.findViewById(R.id.text_ll_preview_text);
		
		// first, set the preview with the initial typeface and color
		FontItem item = (FontItem)fonts.get(AppState.fontIndex);
		// Opening resets AppState.textColor to the saved font's default color.
		AppState.textColor = item.color;
		// The preview is built before editText is looked up, so it reads AppState.textValue;
		// applyFontAt would fail here because editText is still null.
		showPreview(AppState.textValue, AppState.fontIndex);		
		
		editText = (EditText)findViewById(R.id.text_et_edit_text);
		// The text is set before the watcher is attached, so loading the initial text does not
		// trigger PreviewTextWatcher.
		editText.setText(AppState.textValue);
		editText.addTextChangedListener(new PreviewTextWatcher(this));
		
		GridView gv = (GridView)findViewById(R.id.text_gv_list);
		// Column width comes from the constructor's width argument.
		gv.setColumnWidth(width);
		FontAdapter gridAdapter = new FontAdapter(this);
		gv.setAdapter(gridAdapter);
		gv.setOnItemClickListener(new TextItemClickListener(this));
		
		Button btnDone = (Button)findViewById(R.id.text_btn_apply);
		btnDone.setOnClickListener(new TextApplyListener(this));
		
		Button btnColorPicker = (Button)findViewById(R.id.text_btn_color_picker);
		btnColorPicker.setOnClickListener(new ColorPickerClickListener(this));
		
		Button btnFontSize = (Button)findViewById(R.id.text_btn_font_size);
		btnFontSize.setOnClickListener(new FontSizeClickListener(this));
		
		Button btnCancel = (Button)findViewById(R.id.text_btn_cancel);
		btnCancel.setOnClickListener(new TextCancelListener(this));
	}
	
	@Override
	public void onColorSelected(int color) {
		AppState.textColor = color;
		applyFontAt(selectedIndex, true);
	}
	
	public void setDisplayOptions(DisplayImageOptions options){
		this.displayOptions = options;
	}
	
	public void setImageLoader(ImageLoader imageLoader){
		this.imageLoader = imageLoader;
	}

	public void setCallback(EditorActivity callback){
		// Also supplies the inflater that FontAdapter uses to build grid cells.
		this.callback = callback;
		inflater = LayoutInflater.from(callback);
	}
}
