/*
 * Builds list rows for BeanBase items, each showing a title, a user name, an add time and a
 * picture fetched in the background by AsyncImageLoaderX. Each position's row is inflated once and
 * stored in the cache map. Later calls for that position return the stored view unchanged and
 * ignore convertView.
 */
package com.unicom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;

import java.util.HashMap;
import java.util.List;

public class FotoAdapter extends ArrayAdapter<BeanBase> {
	/**
	 * Holds the item of the row being built; it is only read inside getView, right after it is
	 * set.
	 */
	BeanBase bean;
	// Inflated item views, keyed by list position
	HashMap<String, View> cache = new HashMap<String, View>();

	public FotoAdapter(Context context, int textViewResourceId,
			List<BeanBase> objects) {
		super(context, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The key is the position as a string, so position 3 looks up "3".
		View vv = cache.get(position + "");
		if (vv == null) {
			bean = getItem(position);
			View v = ((Activity) (getContext())).getLayoutInflater().inflate(
					R.layout.guanzhu_item, null);

			TextView title = (TextView) v.findViewById(R.id.title);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView time = (TextView) v.findViewById(R.id.time);

			title.setText(bean.getAttribute("FileTitle"));
			name.setText(bean.getAttribute("UserName"));
			time.setText(bean.getAttribute("AddTime"));

			final ImageView pic = (ImageView) v.findViewById(R.id.pic);
			// Each row gets its own loader. The callback already runs on the main thread, so pic
			// can be set directly. A null or empty ImageUrl leaves the layout's default picture.
			AsyncImageLoaderX asyncImageLoader = new AsyncImageLoaderX();
			String imageUrl = bean.getAttribute("ImageUrl");
			asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoaderX.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							pic.setImageDrawable(imageDrawable);
						}
					});
			cache.put(position + "", v);
			return v;
		} else
			return vv;
	}

}
