/*
 * Dialog fragment that lists payment types. setPayTypes must be called before it is shown, because
 * the adapter and click handler read payTypes directly. The window has no title and a transparent
 * background. A row tap dismisses the dialog and then passes the tapped PayType to the listener,
 * and each row shows the type's name and uses its icon as the view background.
 */
package com.lordarex.sdk.plugin.paydialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.constant.PayChannel;

import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PayListDialog extends android.app.DialogFragment{

	/**
	 * Held by reference, so the listener gets the same PayType objects the caller passed in.
	 */
	private List<PayType> payTypes;
	private ListView listView;
	private PayTypeAdapter adapter;
	/**
	 * May be left null; a tap then only closes the dialog.
	 */
	private OnPayTypeSelectedListener listener;
	
	public void setListener(OnPayTypeSelectedListener listener){
		this.listener=listener;
	}
	public void setPayTypes(List<PayType> payTypes){
		this.payTypes=payTypes;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before content is added, which is why this runs before
		// inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View v=inflater.inflate(ResourceUtils.getResourceID(getActivity(),"R.layout.x_p_paylist_dialog"),container);
		listView=v.findViewById(ResourceUtils.getResourceID(getActivity(),"R.id.x_p_paylist"));
		adapter=new PayTypeAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type is read before dismiss, and the listener runs only after the dialog is
				// closing.
				PayType type=payTypes.get(position);
				dismiss();
				if(listener!=null){
					listener.onPayTypeSelected(type);
				}
				
			}
		});
		return v;
	}
	
	public static interface OnPayTypeSelectedListener{
		public void onPayTypeSelected(PayType type);
	}
	
	public static class PayType{
		
		public int iconRes;
		public PayChannel type;
		public String name;
		
		/**
		 * Leaves iconRes at 0 and type and name null for the caller to fill in.
		 */
		public PayType() {
			super();
		}
		
		/**
		 * Arguments come in the order type, icon, name, not the field order.
		 */
		public PayType(PayChannel type, int iconRes, String name) {
			super();
			this.iconRes = iconRes;
			this.type = type;
			this.name = name;
		}
		
	}
	/**
	 * Non-static so it can read the fragment's payTypes on every call rather than keep its own
	 * copy.
	 */
	class PayTypeAdapter extends BaseAdapter{

		private Context context;
		
		public PayTypeAdapter(Context context){
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return payTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if(convertView==null){
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so the root layout params of the item layout are
				// not applied.
				convertView=inflater.inflate(ResourceUtils.getResourceID(context,"R.layout.x_p_paylist_item"),null);
				holder=new ItemHolder();
				holder.nameView=convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.x_p_pay_type_name"));
				holder.iconView=convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.x_p_pay_type_icon"));
				convertView.setTag(holder);
			}else{
				holder=(ItemHolder) convertView.getTag();
			}
			PayType type=payTypes.get(position);
			holder.nameView.setText(type.name);
			// The two-argument getDrawable exists from API 23; older versions use the one-argument
			// form, and the null theme loads the drawable without a theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				holder.iconView.setBackground(context.getResources().getDrawable(
						type.iconRes, null));
			} else {
				holder.iconView.setBackground(context.getResources().getDrawable(
						type.iconRes));
			}
			return convertView;
		}
		
		class ItemHolder{
			public TextView nameView;
			public ImageView iconView;
		}
	}
}
