package com.wellebex.frameworkgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ImageTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenuAdapter extends BaseAdapter {
	private JSONArray dataJSONArray = null;
	private Context context = null;
	private SlideMenuGMUAction.HideSlideMenuListener hideSlideMenuListener= null;
	private JSONObject styleJSONObject;

	public SlideMenuAdapter(JSONArray data, Context ctx, JSONObject styleJSONObject,
			SlideMenuGMUAction.HideSlideMenuListener listener) {
		context = ctx;
		dataJSONArray = data;
		this.styleJSONObject = styleJSONObject;
		hideSlideMenuListener = listener;
	}

	@Override
	public int getCount() {
		if (dataJSONArray != null)
			return dataJSONArray.length();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			if (dataJSONArray != null)
				return dataJSONArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and a new row is inflated only when none is passed in.
		View view = convertView;
		TextView titleTextView = null;
		ImageView imageView = null;
		JSONObject objItem = null;
		try {
			if (view == null) {
				view = View.inflate(context, R.layout.hlgb_slidemenu_item, null);
			}
			titleTextView = (TextView) view.findViewById(R.id.text);
			View separatorLine = (View) view.findViewById(R.id.separatorLine);
			imageView = (ImageView) view.findViewById(R.id.image);
			// Without data, or when the entry at this position is not an object, the row is
			// returned without binding anything from the data.
			if (dataJSONArray == null)
				return view;
			objItem = dataJSONArray.optJSONObject(position);
			if (objItem == null)
				return view;
			titleTextView.setText(objItem.optString("title", ""));
			if (styleJSONObject != null) {
				String colorString = styleJSONObject.optString("menuTitleColor", "");
				if (!TextUtils.isEmpty(colorString)) {
					// An unparsable title color falls back to black. If even that fails, the early
					// return skips the separator color, click handling and icon for this row.
					try {
						titleTextView.setTextColor(Color.parseColor(colorString));
					} catch (Exception e) {
						try {
							titleTextView.setTextColor(Color.parseColor("#000000"));
						} catch (Exception ee) {
							ee.printStackTrace();
							return view;
						}
					}
				}
				colorString = styleJSONObject.optString("separatorColor", "");
				if (!TextUtils.isEmpty(colorString)) {
					try {
						separatorLine.setBackgroundColor(Color.parseColor(colorString));
					} catch (Exception e) {
						separatorLine.setBackgroundColor(Color.parseColor("#000000"));
					}
				}
			}
			// The action is stored on the row and read back in onClick, so a recycled row acts on
			// the entry it was last bound to. An empty action still hides the menu.
			view.setTag(objItem.optString("action", ""));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getTag()!=null) {
						if (v.getTag().toString().startsWith("gmu://")||v.getTag().toString().startsWith("http")) {
							GmuManager.getInstance().openGmu(
									context,
									v.getTag().toString());
						}
					}

					if (hideSlideMenuListener != null) {
						hideSlideMenuListener.requestHideSLideMenu();
					}
				}
			});
			String iconUrlPath = objItem.optString("icon", "");
			if (!TextUtils.isEmpty(iconUrlPath)) {
				// The tag is set before loading starts so the Handler can check that the row still
				// wants this URL when the download finishes.
				imageView.setTag(iconUrlPath);
				if (iconUrlPath.startsWith("http:")
						|| iconUrlPath.startsWith("https://")) {
					getImageFromServer(imageView, iconUrlPath);
				} else {
					Bitmap bitmap = ImageTool.getImageFromGmuIconFolder(
							HybridCore.getInstance().getPageManager()
									.getCurrentActivity(), iconUrlPath);
					if (bitmap != null)
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * The Handler is created with no Looper argument, so messages run on the thread that
	 * constructed the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Entry entry = (Entry) msg.obj;			
			// If the row was rebound while the download ran, for example from URL A to URL B, its
			// tag no longer equals A and the bitmap for A is dropped.
			if (entry.image.getTag() != null && entry.image.getTag().equals(entry.url)) {
				entry.image.setBackgroundDrawable(new BitmapDrawable(
						entry.bitmap));
			}
		}
	};

	/**
	 * Each call starts its own thread with no cache. A null bitmap or an exception sends no
	 * message, so the row keeps its current background.
	 */
	public void getImageFromServer(final View image, final String url) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = ImageTool.getImageFromUrl(url);
						if (bitmap != null) {
							Entry entry = new Entry();
							entry.image = image;
							entry.url = url;
							entry.bitmap = bitmap;
							Message message = handler.obtainMessage();
							message.obj = entry;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry carries the target view, the requested URL and the loaded bitmap from the worker
	 * thread to the Handler.
	 */
	class Entry {
		public View image =null;
		public String url =null;
		public Bitmap bitmap =null;
	}
}
