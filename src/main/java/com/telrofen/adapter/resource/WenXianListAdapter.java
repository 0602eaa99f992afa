/*
 * Builds list rows for WenXianInfo entries: a 1-based index, title, author, the Kname text with
 * the Qi value in parentheses, the content type, and up to four labels split from a
 * comma-separated record string. A text field that is empty once spaces are removed has its view
 * hidden, and every view gets its visibility set on each bind so that recycled rows show no stale
 * fields. Items are changed with addItem, addItemArrayList and removeAll, which do not call
 * notifyDataSetChanged. Clicking a row sends what = 1 to mHandler with the entry serialized in the
 * message's Bundle.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.WenXianInfo;

import java.util.ArrayList;

/**
 * 文献列表的适配器
 * 
 */
public class WenXianListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * The order of this list gives the displayed row numbers.
	 */
	private ArrayList<WenXianInfo> mArrayList = new ArrayList<>();
	
	public WenXianListAdapter(Context context) {
		updateContext(context);
	}
	
	public WenXianListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	public void updateContext(Context context) {
		mContext = context;
		
	}
	
	public void updateHandler(Handler handler){
		mHandler = handler;
	}
	
	
	public void removeAll(){
		mArrayList.clear();
	}
	
	public void addItem(WenXianInfo object){
		mArrayList.add(object);
	}
	
	
	public void addItemArrayList(ArrayList<WenXianInfo> al){
		for (int i = 0; i < al.size(); i++) {
			mArrayList.add(al.get(i));	
		}
	}
	
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The entry is read before any inflating so that it is available to the click listener.
		final WenXianInfo wenXianInfo = mArrayList.get(position);
		ViewHolder holder ;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_wenxian, null);
			holder.numTV = (TextView) convertView.findViewById(R.id.lrw_tv_num);
			holder.titleTV = (TextView) convertView.findViewById(R.id.lrw_tv_title);
			holder.nameTV = (TextView) convertView.findViewById(R.id.lrw_tv_name);
			holder.publishTV = (TextView) convertView.findViewById(R.id.lrw_tv_publish);
			holder.label1TV = (TextView) convertView.findViewById(R.id.lrw_tv_label1);
			holder.label2TV = (TextView) convertView.findViewById(R.id.lrw_tv_label2);
			holder.label3TV = (TextView) convertView.findViewById(R.id.lrw_tv_label3);
			holder.label4TV = (TextView) convertView.findViewById(R.id.lrw_tv_label4);
			holder.bookStyleTV = (TextView) convertView.findViewById(R.id.lrw_tv_bookStyle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All binding, including the click listener, happens only for a non-null entry; a null
		// entry leaves a recycled row as it was.
		if (wenXianInfo != null) {
			// The number is position + 1, so the first row shows "1.".
			holder.numTV.setText((position+1)+".");
			holder.titleTV.setText(wenXianInfo.getTitle());
			holder.nameTV.setText(wenXianInfo.getAuthor());
			holder.bookStyleTV.setText(wenXianInfo.getContent_type());
			
			// With Kname "X" and Qi "3" the row shows "X (3)"; with an empty Qi it shows just "X".
			if (TextUtils.isEmpty(wenXianInfo.getQi()))
				holder.publishTV.setText(wenXianInfo.getKname());
			else
				holder.publishTV.setText(wenXianInfo.getKname() + " (" + wenXianInfo.getQi() + ")");
			
			// Spaces are stripped before the check, so a title made only of spaces counts as empty
			// and is hidden. Title, author, content type and record have replace called on them,
			// so they must be non-null.
			if(TextUtils.isEmpty(wenXianInfo.getTitle().replace(" ", ""))){
				holder.titleTV.setVisibility(View.GONE);
			}else{
				holder.titleTV.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(wenXianInfo.getAuthor().replace(" ", ""))){
				holder.nameTV.setVisibility(View.GONE);
			}else{
				holder.nameTV.setVisibility(View.VISIBLE);
			}
			// The publication line is hidden only when both Kname and Qi are empty, and these two
			// are not stripped of spaces.
			if(TextUtils.isEmpty(wenXianInfo.getKname()) && TextUtils.isEmpty(wenXianInfo.getQi()))
				holder.publishTV.setVisibility(View.GONE);
			else
				holder.publishTV.setVisibility(View.VISIBLE);
			
			
			if(TextUtils.isEmpty(wenXianInfo.getContent_type().replace(" ", ""))){
				holder.bookStyleTV.setVisibility(View.GONE);
			}else{
				holder.bookStyleTV.setVisibility(View.VISIBLE);
			}
			
			// Spaces are removed before splitting, so a record of "a, b" gives the labels "a" and
			// "b".
			String record = wenXianInfo.getRecord().replace(" ", "");
			if(!TextUtils.isEmpty(record)){
					if(record.contains(",")){
						// The limit of -1 keeps trailing empty parts: "a,b," splits into "a", "b"
						// and "", so label 3 is shown with empty text. For "a,b,c,d,e" only the
						// first four parts are shown.
						String[] strs = record.split(",", -1);
						holder.label1TV.setText(strs[0]);
						holder.label2TV.setText(strs[1]);
						holder.label1TV.setVisibility(View.VISIBLE);
						holder.label2TV.setVisibility(View.VISIBLE);
						// Each nested branch hides the label views beyond the number of parts, so
						// a recycled row never shows leftover labels.
						if(strs.length > 2){
							holder.label3TV.setText(strs[2]);
							holder.label3TV.setVisibility(View.VISIBLE);
							if(strs.length > 3){
								holder.label4TV.setText(strs[3]);
								holder.label4TV.setVisibility(View.VISIBLE);
							}else{
								holder.label4TV.setVisibility(View.GONE);
							}
						}else{
							holder.label3TV.setVisibility(View.GONE);
							holder.label4TV.setVisibility(View.GONE);
						}
					}else{
						// With no comma, the whole record goes into the first label and the other
						// three are hidden.
						holder.label1TV.setText(record);
						holder.label1TV.setVisibility(View.VISIBLE);
						holder.label2TV.setVisibility(View.GONE);
						holder.label3TV.setVisibility(View.GONE);
						holder.label4TV.setVisibility(View.GONE);
					}
			}else{
				// An empty record hides all four labels.
				holder.label1TV.setVisibility(View.GONE);
				holder.label2TV.setVisibility(View.GONE);
				holder.label3TV.setVisibility(View.GONE);
				holder.label4TV.setVisibility(View.GONE);
			}
			
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", wenXianInfo);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			});
		}
		return convertView;
	}
	
	
	private static class ViewHolder {
		TextView titleTV;
		TextView nameTV;
		TextView publishTV;
		TextView bookStyleTV;
		TextView label1TV;
		TextView label2TV;
		TextView label3TV;
		TextView label4TV;
		TextView numTV;
	}
	
}
