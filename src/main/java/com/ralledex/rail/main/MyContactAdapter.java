/*
 * Feeds the main grid with one cell per GuildMainBean, showing the bean's display name and an icon
 * that ImageFetcher loads asynchronously from the server, backed by an ImageCache named
 * "ralledex". The list is held by reference, so the caller's later changes show up after
 * notifyDataSetChanged.
 */
package com.ralledex.rail.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tingshuo.web.img.fetcher.ImageCache;
import com.tingshuo.web.img.fetcher.ImageFetcher;
import com.ralledex.rail.hrb.main.R;

import java.util.List;

public class MyContactAdapter extends BaseAdapter {
	private Context context;
	private List<GuildMainBean> contacts;
	private LayoutInflater mInflater;
	private ImageCache mImageCache;
	private ImageFetcher mImageFetcher;
	protected static final int SUCCESS_GET_IMAGE = 0;
	
	public MyContactAdapter(Context context, List<GuildMainBean> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
		mImageFetcher = new ImageFetcher(context, 240);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try
		{
			// If building the ImageCache throws NullPointerException, setImageCache is skipped and
			// the adapter is still constructed.
			mImageCache = new ImageCache(context, "ralledex");
			mImageFetcher.setImageCache(mImageCache);
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public int getCount() {
		// contacts must be non-null once the adapter is attached to a view, or this throws.
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled cell is reused as it is; only its image and text are reset below.
		if(convertView!=null){
			view = convertView;
		}else {
			view = mInflater.inflate(R.layout.main_item, null);
		}
		ImageView iv_header = view.findViewById(R.id.ItemImage);
		TextView tv_name = view.findViewById(R.id.ItemText);
		GuildMainBean contact =contacts.get(position);			
		// The icon path has "mapping/ddsg/" removed and the server base put in front, so
		// "mapping/ddsg/img/a.png" becomes base + "img/a.png".
		mImageFetcher.loadImage("http://portal.example:9223/oa/"+contact.getIco().replaceAll("mapping/ddsg/", ""),iv_header);
		tv_name.setText(contact.getDisplayName());
		return view;
	}

}
