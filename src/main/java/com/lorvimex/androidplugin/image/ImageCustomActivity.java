/*
 * Shows every image in the external media store, newest first, as a grid of thumbnails with
 * checkboxes, and returns the checked file paths to the caller. onCreate sets up the shared image
 * loader; showView then queries the media store, binds the path list to the adapter and wires the
 * done button. The adapter records each row's checked state by list position. The done button
 * reads those flags back, joins the matching paths with commas and finishes with RESULT_OK.
 * Layouts and view ids for the grid and button are looked up by name at runtime.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvimex.androidplugin.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageCustomActivity extends Activity {

	public static final String TAG = ImageCustomActivity.class.getSimpleName();
    private ArrayList<String> imageUrls;
    private Button doneSelectImagesButton;
    private ImageAdapter imageAdapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
		// The loader must be configured before showView, whose adapter starts displaying images as
		// soon as the grid is bound.
		loadConfig();
	    showView();
		
	}
	
	/**
	 * Initializes the process-wide ImageLoader singleton with three threads at reduced priority,
	 * one cached size per image in memory, and MD5-based disc cache names.
	 */
	public void loadConfig() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCacheSize(1500000)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();

		ImageLoader.getInstance().init(config);
	}
	
	private void showView() {
		Resources res = getResources();
		// getIdentifier returns 0 when no layout of that name exists in the app's package.
		int imageGridLayout = res.getIdentifier("ac_image_grid", "layout", getPackageName());
        setContentView(imageGridLayout);
        
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
		// Only the file path and id columns are read, sorted by DATE_TAKEN descending so the
		// newest photo is at position 0.
		Cursor imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		this.imageUrls = new ArrayList<String>();
		
		// Copies each row's file path into imageUrls; adapter positions match these indexes, and
		// the checked flags are keyed by them.
		for (int i = 0; i < imageCursor.getCount(); i++) {
			imageCursor.moveToPosition(i);
			int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			imageUrls.add(imageCursor.getString(dataColumnIndex));
		}
		
        options = new DisplayImageOptions.Builder()
        .showStubImage(com.lorvimex.androidplugin.R.drawable.ic_stub)
        .showImageForEmptyUri(com.lorvimex.androidplugin.R.drawable.ic_empty)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
		
		imageAdapter = new ImageAdapter(getApplicationContext(), imageUrls);
		
		int gridViewID = res.getIdentifier("gridview", "id", getPackageName());
		GridView gridView = (GridView) findViewById(gridViewID);		
		
		gridView.setAdapter(imageAdapter);
		
		int doneSelectImagesButtonID = res.getIdentifier("doneSelectImages", "id", getPackageName());
		
		doneSelectImagesButton = (Button) findViewById(doneSelectImagesButtonID);

		// The button is optional; without it the activity can only be left with back, which
		// returns RESULT_CANCELED.
		if (doneSelectImagesButton != null){
			doneSelectImagesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
					// Paths are joined in list order, not click order: checked "/a.jpg" and
					// "/b.jpg" give "/a.jpg,/b.jpg", and no selection gives an empty string.
					String imagePaths = "";
					for (int i = 0; i < selectedItems.size(); ++i){
						if (i == 0) imagePaths += selectedItems.get(i);
						else imagePaths += "," + selectedItems.get(i);
					}		
					
					// The paths go on the intent that started this activity, and that intent is
					// then returned as the result data.
					getIntent().putExtra("paths", imagePaths);
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			});
		}
    
	}
	
	@Override
	public void onStop() {
		// Halts the loader's pending display tasks when the activity leaves the screen.
		imageLoader.stop();
	    super.onStop();
	}
	
	/**
	 * Binds paths to grid rows and keeps the checked state outside the recycled row views, so a
	 * row's checkbox shows the right state after scrolling.
	 */
	public class ImageAdapter extends BaseAdapter {		    	
        
    	Context mContext;
    	LayoutInflater mInflater;
    	ArrayList<String> mList;
    	SparseBooleanArray mSparseBooleanArray;    	
    	    	
    	public ImageAdapter(Context context, ArrayList<String> imageList) {            
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            mList = new ArrayList<String>();

            // mList ends up as the same list object that was passed in, the activity's imageUrls,
            // so getCount and getCheckedItems see the same entries.
            this.mList = imageList;
                                
        }
 
    	/**
    	 * Scans every position; positions never toggled read as false from the sparse array.
    	 */
    	public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedItems = new ArrayList<String>();
             
            for(int i=0;i<mList.size();i++) {
                    if(mSparseBooleanArray.get(i)) {
                            checkedItems.add(mList.get(i));
                    }
            }
             
            return checkedItems;
        }
    	    	    	
        public int getCount() {
            return imageUrls.size();
        }
 
        public Object getItem(int position) {
            return null;
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        /**
         * Row views are reused, so each call rebinds the image, tag, checked state and listener
         * for the new position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
                	
        	Resources res = getResources();		
			int row_multiphoto_item = res.getIdentifier("row_multiphoto_item", "layout", getPackageName());
            
        	if (convertView == null) {
                convertView = mInflater.inflate(row_multiphoto_item, null);
            }
 
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1); 
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            
            imageLoader.displayImage("file://" + imageUrls.get(position), imageView, options, new SimpleImageLoadingListener() {
                public void onLoadingComplete(Bitmap loadedImage) {
                	
                }
            });
            
            // The tag must change before setChecked. On a reused row, setChecked fires the shared
            // listener, which would otherwise store the new position's state under the old
            // position.
            checkBox.setTag(position);
            checkBox.setChecked(mSparseBooleanArray.get(position));
            checkBox.setOnCheckedChangeListener(mCheckedChangeListener);

            return convertView;
        }
 
        CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag set in getView holds the row's position, which keys the stored flag.
                mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);                 
            }
        };
 
    }

}
