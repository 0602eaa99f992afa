/*
 * Holds the books in a new-book order and shows each by name with a delete area. Tapping delete
 * sends what = 3 with this adapter as obj and the book in a Bundle. addItems replaces the whole
 * list and notifies the view. addItem and both removeItem overloads change the list without
 * notifying, so callers must call notifyDataSetChanged after them. Both removeItem overloads match
 * on sub_id.
 */
package com.telrofen.adapter.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.CollectBookTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新书订购清单条目Adapter
 */
public class NewBookOrderAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;

    private ArrayList<CollectBookTypeBean> mArrayList = new ArrayList<CollectBookTypeBean>();

    public NewBookOrderAdapter(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }
    public void removeAll(){
        mArrayList.clear();
    }
    /**
     * Drops every entry whose sub_id equals the argument's sub_id. The i-- after each remove
     * re-checks the slot the next element moved into, so adjacent duplicates are all removed. The
     * argument's sub_id must be non-null.
     */
    public void removeItem(CollectBookTypeBean object){
        for(int i=0;i<mArrayList.size();i++){
            if(object.getSub_id().equals(mArrayList.get(i).getSub_id())){
                mArrayList.remove(i);
                i--;
            }
        }
    }
    /**
     * Same removal keyed on the raw id string, which must be non-null; entries with a null sub_id
     * are never matched.
     */
    public void removeItem(String subId){
        for(int i=0;i<mArrayList.size();i++){
            if(subId.equals(mArrayList.get(i).getSub_id())){
                mArrayList.remove(i);
                i--;
            }
        }
    }
    public void addItem(CollectBookTypeBean object){
        mArrayList.add(object);
    }
    /**
     * 将数据清空后重新设置数据
     */
    public void addItems(List<CollectBookTypeBean> objects){
        // Clearing first makes this a replace, not an append. An empty argument leaves the adapter
        // empty and still notifies the view.
        mArrayList.clear();
        for(int i=0;i<objects.size();i++){
            mArrayList.add(objects.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a receiver that needs the bean reads it from the
        // Bundle in the delete message.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CollectBookTypeBean orderBookBean = mArrayList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the view; the list attaches the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_book, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.iob_tv_title);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.iob_ll_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the title and the delete listener are rebound; the row as a whole gets no click
        // listener.
        holder.title.setText(orderBookBean.getSub_name());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 3;//订单书籍删除点击
                message.obj =NewBookOrderAdapter.this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", orderBookBean);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView title;//标题
        LinearLayout delete;//删除
    }
}
