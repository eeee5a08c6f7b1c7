/*
 * Grid adapter for payment channels. Each cell shows a PayItem's name and icon, plus a check mark
 * only when the item is selected, and row views are reused through a ViewHolder stored as the view
 * tag. A click does not change selection; the grid changes only after the items' selected flags
 * are set and it is redrawn.
 */
package com.lordarex.sdk.plugin.paydialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.constant.PayChannel;

import java.util.List;

/**
 * Adapter for the grid of payment channels; a click on a cell sends its position to the handler.
 */
public class PayGridAdapter extends BaseAdapter {
	private Handler handler;
	/**
	 * Held by reference, so edits to the caller's list show on the next redraw.
	 */
	private List<PayItem> items = null;
	private LayoutInflater inflater;

	public PayGridAdapter(Activity activity, List<PayItem> items, Handler handler) {
		this.items = items;
		inflater = LayoutInflater.from(activity);
		this.handler = handler;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;

		// attachToRoot is false so the grid adds the cell itself while the parent's layout params
		// still apply.
		if (null == view) {
			view = inflater.inflate(ResourceUtils.getResourceID(inflater.getContext(),
					"R.layout.x_p_pay_grid_item"), parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) ResourceUtils.getViewByParent(view,
					"R.id.x_p_pay_img");
			viewHolder.checkMark = (ImageView) ResourceUtils.getViewByParent(view,
					"R.id.x_p_pay_slt");
			viewHolder.nameText = (TextView) ResourceUtils.getViewByParent(view,
					"R.id.x_p_pay_c_name");

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		PayItem item = items.get(position);
		viewHolder.nameText.setText(item.name);
		viewHolder.icon.setImageResource(item.iconRes);
		// Reset to GONE first because a recycled view may still show the mark from an earlier
		// selected item.
		viewHolder.checkMark.setVisibility(View.GONE);
		if(item.selected){
			viewHolder.checkMark.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled view reports its current position.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no handler, clicks are ignored.
				if(handler!=null){
					Message msg = new Message();
					msg.what = 101;
					// The position is boxed as an Integer, so the receiver must cast obj back
					// before use.
					msg.obj = position;
					handler.sendMessage(msg);
				}
				
			}
		});
		return view;
	}
	public class ViewHolder{
		public ImageView icon,checkMark;
		public TextView nameText;
	}
	public static class PayItem{
		public int iconRes;
		public String name;
		/**
		 * Read only at bind time, so a change shows only after the grid is redrawn.
		 */
		public boolean selected = false;
		public PayChannel type;
	}
}
